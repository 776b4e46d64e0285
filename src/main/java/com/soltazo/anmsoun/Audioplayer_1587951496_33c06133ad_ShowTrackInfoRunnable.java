/*
 * Runnable that fills the outer object's track-info fields from one AudioItem, saves them, marks
 * them ready, and then shows dialog 2 after removing dialog 3.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587951496_33c06133ad_ShowTrackInfoRunnable implements Runnable {
    private final Audioplayer_1587951496_33c06133ad outer;
    private final AudioItem item;

    Audioplayer_1587951496_33c06133ad_ShowTrackInfoRunnable(Audioplayer_1587951496_33c06133ad outer, AudioItem item) {
        super();
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.prepareTrackInfoDialog();
        // Only the title and path come from the item; album, artist, genre and comment are set to
        // empty strings.
        outer.trackInfoTitle = item.title;
        outer.trackInfoAlbum = "";
        outer.trackInfoArtist = "";
        outer.trackInfoGenre = "";
        outer.trackInfoComment = "";
        outer.trackInfoPath = item.path;
        outer.saveTrackInfo();
        outer.trackInfoReady = true;
        outer.showDialog(2);
    }
}
