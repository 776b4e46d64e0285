/*
 * Made per item by createTrackInfoCallback; onTrackInfo replaces dialog 3 with dialog 2 after
 * filling the activity's info fields.
 */
package com.soltazo.anmsoun;

/**
 * Shows the info dialog once track info arrives. A null track blanks artist, album and year so
 * values from a previous track are not shown.
 */
final class Audioplayer_Activity_TrackInfoCallback implements TrackInfoCallback {
    final  Audioplayer_Activity  audioplayer;
    final AudioItem item;

    Audioplayer_Activity_TrackInfoCallback(final  Audioplayer_Activity  audioplayer, final AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo track) {
        audioplayer.removeDialog(3);
        // The pending lookup is finished before any field changes.
        audioplayer.finishTrackLookup();
        audioplayer.infoTitle = item.title;
        if (track != null) {
            audioplayer.infoArtist = track.artist;
            audioplayer.infoAlbum = track.album;
            audioplayer.infoYear = track.year;
        } else {
            audioplayer.infoArtist = "";
            audioplayer.infoAlbum = "";
            audioplayer.infoYear = "";
        }
        audioplayer.infoComment = "";
        // Title and path always come from the item, even when the track info has a title of its
        // own.
        audioplayer.infoPath = item.path;
        // Called after the six fields are set; trackInfoShown follows, and the dialog is prepared
        // last, just before it is shown.
        audioplayer.buildInfoText();
        audioplayer.trackInfoShown = true;
        audioplayer.removeInfoDialog();
        audioplayer.showDialog(2);
    }
}
