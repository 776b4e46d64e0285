package com.soltazo.anmsoun;

final class Audioplayer_1587955942_298022412a$17 implements TrackInfoCallback {
    final AudioItem item;
    final Audioplayer_1587955942_298022412a this$0;   
    
    Audioplayer_1587955942_298022412a$17(Audioplayer_1587955942_298022412a this$0, AudioItem audioitem) {
        this.this$0 = this$0;
        item = audioitem;
    }
    
    /**
     * All trackInfo fields are set before trackInfoReady and showDialog(2), so the dialog never
     * reads a half-filled record.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        this$0.removeDialog(3);
        Audioplayer_1587955942_298022412a.access$5300(this$0);
        this$0.trackInfoTitle = item.title;
        if(trackinfo != null) {
            this$0.trackInfoArtist = trackinfo.artist;
            this$0.trackInfoAlbum = trackinfo.album;
            this$0.trackInfoYear = trackinfo.year;
        } else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        // The comment is always cleared, because TrackInfo supplies none here.
        this$0.trackInfoComment = "";
        this$0.trackInfoUrl = item.path;
        Audioplayer_1587955942_298022412a.access$5100(this$0);
        this$0.trackInfoReady = true;
        Audioplayer_1587955942_298022412a.access$5500(this$0);
        this$0.showDialog(2);
    }
}
