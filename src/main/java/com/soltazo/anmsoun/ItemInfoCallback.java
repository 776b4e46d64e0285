/*
 * Fills the activity's track-info fields for one audio item when its metadata arrives, then shows
 * the info dialog. The activity's static helpers reset, refresh and prepare the dialog around
 * these field writes.
 */
package com.soltazo.anmsoun;

/* package */ final class ItemInfoCallback implements TrackInfoCallback {
    final AudioplayerActivity activity;
    final AudioItem audioItem;

    /* package */ ItemInfoCallback(final AudioplayerActivity activity, final AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is the loading dialog, dialog 2 shows the track info.
        this.activity.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(this.activity);
        this.activity.infoTitle = this.audioItem.title;
        // A null result still shows the dialog, with artist, album and year set to empty strings.
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoYear = trackInfo.year;
        }
        else {
            this.activity.infoYear = "";
            this.activity.infoAlbum = "";
            this.activity.infoArtist = "";
        }
        this.activity.infoComment = "";
        this.activity.infoFileName = this.audioItem.fileName;
        AudioplayerActivity.updateTrackInfo(this.activity);
        // The ready flag is set only after all fields are filled and updated, and before the
        // dialog is prepared and shown.
        this.activity.trackInfoReady = true;
        AudioplayerActivity.prepareTrackInfoDialog(this.activity);
        this.activity.showDialog(2);
    }
}
