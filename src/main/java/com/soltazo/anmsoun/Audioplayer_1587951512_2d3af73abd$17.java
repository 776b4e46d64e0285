package com.soltazo.anmsoun;

final class Audioplayer_1587951512_2d3af73abd$17 implements TrackInfoCallback {
    final Audioplayer_1587951512_2d3af73abd this$0;
    final AudioItem val$audioItem;

    Audioplayer_1587951512_2d3af73abd$17(Audioplayer_1587951512_2d3af73abd activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dialog 3 is removed first and dialog 2 is shown last, after every field is filled, so
        // the dialog opens with this track's data.
        this.this$0.removeDialog(3);
        Audioplayer_1587951512_2d3af73abd.resetDialogState(this.this$0);
        this.this$0.dialogTitle = val$audioItem.title;
        // A null trackinfo still opens the dialog, with artist, album and genre as empty strings
        // rather than null.
        if (trackinfo != null) {
            this.this$0.dialogArtist = trackinfo.artist;
            this.this$0.dialogAlbum = trackinfo.album;
            this.this$0.dialogGenre = trackinfo.genre;
        } else {
            this.this$0.dialogArtist = "";
            this.this$0.dialogAlbum = "";
            this.this$0.dialogGenre = "";
        }
        this.this$0.dialogComment = "";
        this.this$0.dialogPath = val$audioItem.path;
        Audioplayer_1587951512_2d3af73abd.refreshTrackFields(this.this$0);
        this.this$0.showingTrackInfo = true;
        Audioplayer_1587951512_2d3af73abd.prepareDialog(this.this$0);
        this.this$0.showDialog(2);
    }
}
