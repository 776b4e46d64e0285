package com.soltazo.anmsoun;

final class Audioplayer_1587955942_298022412a$18 implements Runnable {
    final AudioItem item;
    final Audioplayer_1587955942_298022412a this$0;    
    
    Audioplayer_1587955942_298022412a$18(Audioplayer_1587955942_298022412a this$0, AudioItem audioitem) {
        this.this$0 = this$0;
        item = audioitem;
    }
    
    /**
     * Fallback without track details. Only title and url come from the item, and the rest are
     * blanked so nothing from an earlier track remains.
     */
    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audioplayer_1587955942_298022412a.access$5300(this$0);
        Audioplayer_1587955942_298022412a.access$5500(this$0);
        this$0.trackInfoTitle = item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoComment = "";
        this$0.trackInfoUrl = item.path;
        Audioplayer_1587955942_298022412a.access$5100(this$0);
        this$0.trackInfoReady = true;
        this$0.showDialog(2);
    }
}
