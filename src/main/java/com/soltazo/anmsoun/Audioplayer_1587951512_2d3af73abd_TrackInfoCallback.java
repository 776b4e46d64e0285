/*
 * Track-info callback that fills the activity's dialog fields from the item and the looked-up
 * TrackInfo, then opens dialog 2. Title and path always come from the item and the comment is
 * always empty, so only artist, album and genre depend on trackinfo.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587951512_2d3af73abd_TrackInfoCallback implements TrackInfoCallback {
    final Audioplayer_1587951512_2d3af73abd activity;
    final AudioItem item;

    Audioplayer_1587951512_2d3af73abd_TrackInfoCallback(Audioplayer_1587951512_2d3af73abd activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dialog 3 is removed first and dialog 2 is shown last, after every field is filled, so
        // the dialog opens with this track's data.
        this.activity.removeDialog(3);
        Audioplayer_1587951512_2d3af73abd.resetDialogState(this.activity);
        this.activity.dialogTitle = item.title;
        // A null trackinfo still opens the dialog, with artist, album and genre as empty strings
        // rather than null.
        if (trackinfo != null) {
            // These copy whatever trackinfo holds, so a null artist, album or genre inside a
            // non-null trackinfo reaches the dialog as null.
            this.activity.dialogArtist = trackinfo.artist;
            this.activity.dialogAlbum = trackinfo.album;
            this.activity.dialogGenre = trackinfo.genre;
        } else {
            this.activity.dialogArtist = "";
            this.activity.dialogAlbum = "";
            this.activity.dialogGenre = "";
        }
        this.activity.dialogComment = "";
        this.activity.dialogPath = item.path;
        Audioplayer_1587951512_2d3af73abd.refreshTrackFields(this.activity);
        this.activity.showingTrackInfo = true;
        // Here preparation comes after the fields are refreshed, which is the reverse of the
        // no-info runnable's order.
        Audioplayer_1587951512_2d3af73abd.prepareDialog(this.activity);
        this.activity.showDialog(2);
    }
}
