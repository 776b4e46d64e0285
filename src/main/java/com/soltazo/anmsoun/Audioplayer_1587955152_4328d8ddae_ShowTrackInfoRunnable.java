/*
 * No-info path of this activity's track-info flow, and the only data it uses are the item's title
 * and path.
 */
package com.soltazo.anmsoun;

/**
 * Fills only the title and location, clears the other info fields, and then shows dialog 2 like
 * the track-info callback.
 */
final class Audioplayer_1587955152_4328d8ddae_ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1587955152_4328d8ddae owner;
    final AudioItem item;

    Audioplayer_1587955152_4328d8ddae_ShowTrackInfoRunnable(Audioplayer_1587955152_4328d8ddae owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Audioplayer_1587955152_4328d8ddae.resetTrackInfo(this.owner);
        // The owner's reset and prepare steps run before any field is written, and updateTrackInfo
        // runs only after all six fields are set.
        Audioplayer_1587955152_4328d8ddae.prepareTrackInfoDialog(this.owner);
        this.owner.infoTitle = this.item.title;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoGenre = "";
        this.owner.infoComment = "";
        this.owner.infoLocation = this.item.path;
        Audioplayer_1587955152_4328d8ddae.updateTrackInfo(this.owner);
        // trackInfoLoaded becomes true even though artist, album, genre and comment are empty.
        this.owner.trackInfoLoaded = true;
        this.owner.showDialog(2);
    }
}
