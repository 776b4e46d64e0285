/*
 * Fills the player's info fields from one TrackInfo reply and opens dialog 2. Title and path
 * always come from the AudioItem this callback was built with, and the TrackInfo supplies only
 * artist, album and year.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587951490_846ddb63f3_TrackInfoCallback implements TrackInfoCallback {

    Audioplayer_1587951490_846ddb63f3_TrackInfoCallback(Audioplayer_1587951490_846ddb63f3 audioplayer, AudioItem audioItem) {
        outer = audioplayer;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        outer.removeDialog(3);
        Audioplayer_1587951490_846ddb63f3.resetTrackInfo(outer);
        outer.infoTitle = item.title;
        // A null trackinfo leaves artist, album and year empty, so the dialog never shows values
        // from an earlier track.
        if (trackinfo != null) {
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
            outer.infoYear = trackinfo.year;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoYear = "";
        }
        // The comment field is always cleared, with or without trackinfo.
        outer.infoComment = "";
        outer.infoPath = item.path;
        Audioplayer_1587951490_846ddb63f3.updateTrackInfo(outer);
        // The flag is set before showDialog(2) is called. Dialog 3 is removed first so the two are
        // not shown together.
        outer.infoDialogRequested = true;
        // This runs after updateTrackInfo and after the flag is set, the reverse of
        // ShowTrackInfoRunnable, which prepares before filling the fields.
        Audioplayer_1587951490_846ddb63f3.prepareTrackInfoDialog(outer);
        outer.showDialog(2);
    }

    final Audioplayer_1587951490_846ddb63f3 outer;
    final AudioItem item;
}
