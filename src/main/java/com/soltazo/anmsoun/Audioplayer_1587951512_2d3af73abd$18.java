package com.soltazo.anmsoun;

final class Audioplayer_1587951512_2d3af73abd$18 implements Runnable {
    final Audioplayer_1587951512_2d3af73abd this$0;
    final AudioItem val$audioItem;

    Audioplayer_1587951512_2d3af73abd$18(Audioplayer_1587951512_2d3af73abd activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1587951512_2d3af73abd.resetDialogState(this.this$0);
        Audioplayer_1587951512_2d3af73abd.prepareDialog(this.this$0);
        this.this$0.dialogTitle = val$audioItem.title;
        this.this$0.dialogArtist = "";
        this.this$0.dialogAlbum = "";
        this.this$0.dialogGenre = "";
        this.this$0.dialogComment = "";
        this.this$0.dialogPath = val$audioItem.path;
        Audioplayer_1587951512_2d3af73abd.refreshTrackFields(this.this$0);
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
