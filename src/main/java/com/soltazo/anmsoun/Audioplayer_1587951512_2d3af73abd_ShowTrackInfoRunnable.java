package com.soltazo.anmsoun;

final class Audioplayer_1587951512_2d3af73abd_ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1587951512_2d3af73abd activity;
    final AudioItem val$audioItem;

    Audioplayer_1587951512_2d3af73abd_ShowTrackInfoRunnable(Audioplayer_1587951512_2d3af73abd activity, AudioItem audioItem) {
        this.activity = activity;
        this.val$audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1587951512_2d3af73abd.resetDialogState(this.activity);
        Audioplayer_1587951512_2d3af73abd.prepareDialog(this.activity);
        this.activity.dialogTitle = val$audioItem.title;
        this.activity.dialogArtist = "";
        this.activity.dialogAlbum = "";
        this.activity.dialogGenre = "";
        this.activity.dialogComment = "";
        this.activity.dialogPath = val$audioItem.path;
        Audioplayer_1587951512_2d3af73abd.refreshTrackFields(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
