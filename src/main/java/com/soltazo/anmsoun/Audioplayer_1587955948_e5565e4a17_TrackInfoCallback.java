/*
 * Copies a looked-up TrackInfo for one AudioItem into the activity's info fields, after closing
 * dialog 3. It then rebuilds the info through updateTrackInfo, marks it ready and shows dialog 2.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587955948_e5565e4a17_TrackInfoCallback implements TrackInfoCallback {
    final Audioplayer_1587955948_e5565e4a17 activity;
    final AudioItem item;
    
    Audioplayer_1587955948_e5565e4a17_TrackInfoCallback(final Audioplayer_1587955948_e5565e4a17 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    /**
     * A null trackInfo clears artist, album and genre so nothing is kept from an earlier item.
     */
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1587955948_e5565e4a17.resetTrackInfo(this.activity);
        // Title and description always come from the item. The comment field is always cleared.
        this.activity.infoTitle = this.item.title;
        if (trackInfo != null) {
            // Values are taken as the TrackInfo holds them; nothing here replaces a null artist,
            // album or genre with a blank.
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoGenre = trackInfo.genre;
        }
        else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        Audioplayer_1587955948_e5565e4a17.updateTrackInfo(this.activity);
        this.activity.trackInfoReady = true;
        // Runs last before showDialog(2), when all info fields and trackInfoReady already hold
        // this item's values.
        Audioplayer_1587955948_e5565e4a17.prepareTrackInfoDialog(this.activity);
        this.activity.showDialog(2);
    }
}
