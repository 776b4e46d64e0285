/*
 * Opens the track-info dialog from the item alone when there is no track info. Artist, album,
 * genre and comment become empty strings, and only the title and path come from the item.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587951512_2d3af73abd_ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1587951512_2d3af73abd activity;
    final AudioItem item;

    Audioplayer_1587951512_2d3af73abd_ShowTrackInfoRunnable(Audioplayer_1587951512_2d3af73abd activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1587951512_2d3af73abd.resetDialogState(this.activity);
        // Here the dialog is prepared before the fields are filled, while the track-info callback
        // prepares it after refreshing them.
        Audioplayer_1587951512_2d3af73abd.prepareDialog(this.activity);
        this.activity.dialogTitle = item.title;
        this.activity.dialogArtist = "";
        this.activity.dialogAlbum = "";
        this.activity.dialogGenre = "";
        this.activity.dialogComment = "";
        this.activity.dialogPath = item.path;
        Audioplayer_1587951512_2d3af73abd.refreshTrackFields(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
