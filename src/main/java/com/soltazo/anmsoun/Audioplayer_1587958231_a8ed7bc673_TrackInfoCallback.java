/*
 * Fills the six trackInfo fields of Audioplayer_1587958231_a8ed7bc673 from item and the fetched
 * TrackInfo, applies them with updateTrackInfo and opens dialog 2.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587958231_a8ed7bc673_TrackInfoCallback implements TrackInfoCallback {

    final AudioItem item;

    Audioplayer_1587958231_a8ed7bc673_TrackInfoCallback(Audioplayer_1587958231_a8ed7bc673 activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }


    @Override
    public void onTrackInfo(TrackInfo mi) {
        // Dialog 3 is closed and the state reset before any field is written, for both null and
        // non-null mi.
        outer.removeDialog(3);

        Audioplayer_1587958231_a8ed7bc673.resetTrackInfo(outer);

        // The url is set from item before mi is examined, so it is filled even when mi is null.
        outer.trackInfoUrl = item.path;

        // A null mi still opens the dialog, with empty title, artist and album fields.
        if(mi != null) {
            outer.trackInfoTitle = mi.title;
            outer.trackInfoArtist = mi.artist;
            outer.trackInfoAlbum = mi.album;
        }
        else {
            outer.trackInfoTitle = "";
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
        }

        outer.trackInfoComment = "";
        // url and description always come from item, and comment is always cleared.
        outer.trackInfoDescription = item.description;

        // Runs after every field is assigned and before trackInfoDialogPending is raised.
        Audioplayer_1587958231_a8ed7bc673.updateTrackInfo(outer);
        outer.trackInfoDialogPending = true;
        // Here prepareTrackInfoDialog runs after trackInfoDialogPending is set.
        Audioplayer_1587958231_a8ed7bc673.prepareTrackInfoDialog(outer);
        outer.showDialog(2);
    }

    final Audioplayer_1587958231_a8ed7bc673 outer;
}
