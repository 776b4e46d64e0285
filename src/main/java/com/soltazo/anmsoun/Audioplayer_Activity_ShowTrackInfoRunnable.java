/*
 * Made by the activity's createNoTrackInfoRunnable and bound to one item.
 */
package com.soltazo.anmsoun;

/**
 * Shows the info dialog with only title and path. The other fields are cleared so nothing from a
 * previously shown track remains.
 */
final class Audioplayer_Activity_ShowTrackInfoRunnable implements Runnable {
    final  Audioplayer_Activity  audioplayer;
    final AudioItem item;

    Audioplayer_Activity_ShowTrackInfoRunnable(final  Audioplayer_Activity  audioplayer, final AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void run() {
        audioplayer.removeDialog(3);
        audioplayer.finishTrackLookup();
        // Unlike the track info callback, this prepares the dialog before the fields are set
        // rather than after.
        audioplayer.removeInfoDialog();
        audioplayer.infoTitle = item.title;
        audioplayer.infoArtist = "";
        audioplayer.infoAlbum = "";
        audioplayer.infoYear = "";
        audioplayer.infoComment = "";
        audioplayer.infoPath = item.path;
        // Runs once all six fields are assigned, and trackInfoShown is set before showDialog(2).
        audioplayer.buildInfoText();
        audioplayer.trackInfoShown = true;
        audioplayer.showDialog(2);
    }
}
