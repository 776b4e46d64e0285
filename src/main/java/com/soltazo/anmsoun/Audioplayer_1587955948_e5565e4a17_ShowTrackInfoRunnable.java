/*
 * Shows dialog 2 for one AudioItem when no fetched metadata is used. Title and description come
 * from the item, and every other info field is blank.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587955948_e5565e4a17_ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1587955948_e5565e4a17 activity;
    final AudioItem item;
    
    Audioplayer_1587955948_e5565e4a17_ShowTrackInfoRunnable(final Audioplayer_1587955948_e5565e4a17 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        // Fills the same fields as the track-info callback from the item alone. Unlike that
        // callback, prepareTrackInfoDialog runs before the fields are set and trackInfoReady is true.
        this.activity.removeDialog(3);
        // resetTrackInfo runs first, so it acts before any field is written, as it does in the
        // track-info callback.
        Audioplayer_1587955948_e5565e4a17.resetTrackInfo(this.activity);
        Audioplayer_1587955948_e5565e4a17.prepareTrackInfoDialog(this.activity);
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoDescription = this.item.description;
        Audioplayer_1587955948_e5565e4a17.updateTrackInfo(this.activity);
        // Set after updateTrackInfo, so the ready flag never turns true before the info has been
        // updated.
        this.activity.trackInfoReady = true;
        this.activity.showDialog(2);
    }
}
