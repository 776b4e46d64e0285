/*
 * Created by createResultCallback with the activity and one AudioItem. Both are final.
 */
package com.soltazo.anmsoun;

/**
 * Fetch callback bound to one AudioItem so the result is applied to the item that requested it.
 */
final class Audioplayer_1587955942_298022412a_ResultCallback implements Fetcher.ResultCallback {
    final AudioItem item;
    final Audioplayer_1587955942_298022412a activity;    
    
    Audioplayer_1587955942_298022412a_ResultCallback(Audioplayer_1587955942_298022412a activity, AudioItem audioItem) {
        this.activity = activity;
        item = audioItem;
    }
    
    @Override
    public final void onResult(TrackResult trackresult) {
        // On success, the captured item and the result go to the static onTrackResult.
        Audioplayer_1587955942_298022412a.onTrackResult(activity, item, trackresult);
    }
    
    /**
     * For example, a -1 with message "m" sets fetchErrorMessage to "m", and a later -2 leaves it
     * as "m".
     */
    @Override
    public final void onError(String s, int i) {
        // Only codes -3 and -1 store the message. Any other error leaves fetchErrorMessage
        // unchanged.
        if(i == -3 || i == -1)
            activity.fetchErrorMessage = s;
    }
}
