/*
 * Runs when no TrackInfo is available. It closes dialog 3, resets the track info, prepares the
 * dialog and fills the six fields from item. It then applies them with updateTrackInfo, marks the
 * dialog pending and shows dialog 2.
 */
package com.soltazo.anmsoun;

/**
 * Fallback that opens dialog 2 with only item's url and description; the other track-info fields
 * are empty.
 */
final class Audioplayer_1587958231_a8ed7bc673_ShowTrackInfoRunnable implements Runnable {

    final AudioItem item;

    Audioplayer_1587958231_a8ed7bc673_ShowTrackInfoRunnable(Audioplayer_1587958231_a8ed7bc673 activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }


    @Override
    public void run() {
        outer.removeDialog(3);
        Audioplayer_1587958231_a8ed7bc673.resetTrackInfo(outer);
        // Runs before the fields and trackInfoDialogPending are set, the reverse of the track-info callback's order.
        Audioplayer_1587958231_a8ed7bc673.prepareTrackInfoDialog(outer);
        outer.trackInfoUrl = item.path;
        // Title, artist, album and comment are set to empty strings rather than left null.
        outer.trackInfoTitle = "";
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoComment = "";
        outer.trackInfoDescription = item.description;
        Audioplayer_1587958231_a8ed7bc673.updateTrackInfo(outer);
        // Raised only after updateTrackInfo has applied the fields, just before dialog 2 is shown.
        outer.trackInfoDialogPending = true;
        outer.showDialog(2);
    }

    final Audioplayer_1587958231_a8ed7bc673 outer;
}
