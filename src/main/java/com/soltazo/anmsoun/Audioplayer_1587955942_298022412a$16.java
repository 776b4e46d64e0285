package com.soltazo.anmsoun;

/**
 * Fetch callback bound to one AudioItem so the result is applied to the item that requested it.
 */
final class Audioplayer_1587955942_298022412a$16 implements Fetcher.ResultCallback {
    final AudioItem item;
    final Audioplayer_1587955942_298022412a this$0;    
    
    Audioplayer_1587955942_298022412a$16(Audioplayer_1587955942_298022412a this$0, AudioItem audioitem) {
        this.this$0 = this$0;
        item = audioitem;
    }
    
    @Override
    public final void onResult(TrackResult trackresult) {
        Audioplayer_1587955942_298022412a.access$3300(this$0, item, trackresult);
    }
    
    @Override
    public final void onError(String s, int i) {
        // Only codes -3 and -1 store the message. Any other error leaves fetchErrorMessage
        // unchanged.
        if(i == -3 || i == -1)
            this$0.fetchErrorMessage = s;
    }
}
