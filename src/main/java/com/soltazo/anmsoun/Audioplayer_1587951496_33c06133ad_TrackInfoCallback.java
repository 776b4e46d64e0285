/*
 * Callback that receives TrackInfo for one AudioItem and fills the outer object's track-info
 * fields: the title and path from the item, and album, artist and genre from the info. It then
 * saves them, marks them ready and shows dialog 2 after removing dialog 3.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587951496_33c06133ad_TrackInfoCallback implements TrackInfoCallback {

    private final Audioplayer_1587951496_33c06133ad outer;
    private final AudioItem item;

    Audioplayer_1587951496_33c06133ad_TrackInfoCallback(Audioplayer_1587951496_33c06133ad outer, AudioItem item) {
        super();
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        outer.removeDialog(3);
        outer.clearTrackInfo();
        outer.trackInfoTitle = item.title;
        // A null info leaves album, artist and genre as empty strings, never null.
        if (info != null) {
            outer.trackInfoAlbum = info.album;
            outer.trackInfoArtist = info.artist;
            outer.trackInfoGenre = info.genre;
        } else {
            outer.trackInfoAlbum = "";
            outer.trackInfoArtist = "";
            outer.trackInfoGenre = "";
        }
        // The comment field is always left empty, even when info is present.
        outer.trackInfoComment = "";
        outer.trackInfoPath = item.path;
        outer.saveTrackInfo();
        outer.trackInfoReady = true;
        outer.prepareTrackInfoDialog();
        outer.showDialog(2);
    }
}
