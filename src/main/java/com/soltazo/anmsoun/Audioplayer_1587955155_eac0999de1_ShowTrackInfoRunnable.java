/*
 * Returned by createNoTrackInfoRunnable. When run, it closes dialog 3, resets and prepares the
 * info dialog, and fills the dialog fields from the AudioItem alone. It then marks the info as
 * shown and opens dialog 2.
 */
package com.soltazo.anmsoun;

/**
 * This fallback fills only the title and path. Unlike the track-info callback, it calls prepareTrackInfoDialog
 * before setting the dialog fields.
 */
final class Audioplayer_1587955155_eac0999de1_ShowTrackInfoRunnable implements Runnable {
    
    final Audioplayer_1587955155_eac0999de1 activity;
    final AudioItem item;
    
    Audioplayer_1587955155_eac0999de1_ShowTrackInfoRunnable(Audioplayer_1587955155_eac0999de1 audioplayer, AudioItem audioItem) {
        activity = audioplayer;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Audioplayer_1587955155_eac0999de1.resetTrackInfo(activity);
        Audioplayer_1587955155_eac0999de1.prepareTrackInfoDialog(activity);
        activity.dialogTitle = item.title;
        // Artist, album, genre and notes are set to empty strings rather than left as they were,
        // so no value from an earlier track reaches dialog 2.
        activity.dialogArtist = "";
        activity.dialogAlbum = "";
        activity.dialogGenre = "";
        activity.dialogNotes = "";
        activity.dialogPath = item.path;
        Audioplayer_1587955155_eac0999de1.updateTrackInfo(activity);
        // Set after updateTrackInfo and just before showDialog(2), in the same place as in the
        // track-info callback.
        activity.trackInfoShown = true;
        activity.showDialog(2);
    }
}
