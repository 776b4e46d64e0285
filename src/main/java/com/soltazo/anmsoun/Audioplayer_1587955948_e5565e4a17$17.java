package com.soltazo.anmsoun;

final class Audioplayer_1587955948_e5565e4a17$17 implements TrackInfoCallback {
    final Audioplayer_1587955948_e5565e4a17 this$0;
    final AudioItem val$item;
    
    Audioplayer_1587955948_e5565e4a17$17(final Audioplayer_1587955948_e5565e4a17 this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    /**
     * A null trackInfo clears artist, album and genre so nothing is kept from an earlier item.
     */
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Audioplayer_1587955948_e5565e4a17.access$5300(this.this$0);
        // Title and description always come from the item. The comment field is always cleared.
        this.this$0.infoTitle = this.val$item.title;
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoGenre = trackInfo.genre;
        }
        else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoGenre = "";
        }
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.val$item.description;
        Audioplayer_1587955948_e5565e4a17.access$5100(this.this$0);
        this.this$0.trackInfoReady = true;
        Audioplayer_1587955948_e5565e4a17.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
