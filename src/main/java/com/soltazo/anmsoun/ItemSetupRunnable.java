/*
 * Shows the track-info dialog for an audio item using only its title and file name, with no
 * fetched metadata.
 */
package com.soltazo.anmsoun;

/* package */ final class ItemSetupRunnable implements Runnable {
    final AudioplayerActivity activity;
    final AudioItem audioItem;

    /* package */ ItemSetupRunnable(final AudioplayerActivity activity, final AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void run() {
        // Dialog 3 is the loading dialog, dialog 2 shows the track info.
        this.activity.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(this.activity);
        // Unlike ItemInfoCallback, this path prepares the dialog before the info fields are set.
        AudioplayerActivity.prepareTrackInfoDialog(this.activity);
        this.activity.infoTitle = this.audioItem.title;
        // Year, album, artist and comment are set to empty strings because this path has no
        // metadata to fill them.
        this.activity.infoYear = "";
        this.activity.infoAlbum = "";
        this.activity.infoArtist = "";
        this.activity.infoComment = "";
        this.activity.infoFileName = this.audioItem.fileName;
        AudioplayerActivity.updateTrackInfo(this.activity);
        this.activity.trackInfoReady = true;
        this.activity.showDialog(2);
    }
}
