package com.soltazo.anmsoun;

final class Audioplayer_1587955948_e5565e4a17$18 implements Runnable {
    final Audioplayer_1587955948_e5565e4a17 this$0;
    final AudioItem val$item;
    
    Audioplayer_1587955948_e5565e4a17$18(final Audioplayer_1587955948_e5565e4a17 this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void run() {
        // Fills the same fields as the track-info callback from the item alone. Unlike that
        // callback, access$5500 runs before the fields are set and trackInfoReady is true.
        this.this$0.removeDialog(3);
        Audioplayer_1587955948_e5565e4a17.access$5300(this.this$0);
        Audioplayer_1587955948_e5565e4a17.access$5500(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoComment = "";
        this.this$0.infoDescription = this.val$item.description;
        Audioplayer_1587955948_e5565e4a17.access$5100(this.this$0);
        this.this$0.trackInfoReady = true;
        this.this$0.showDialog(2);
    }
}
