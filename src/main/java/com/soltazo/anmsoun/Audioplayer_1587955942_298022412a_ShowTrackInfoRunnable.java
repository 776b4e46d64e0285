/*
 * No-info fallback from createNoTrackInfoRunnable. It closes dialog 3, resets and prepares the
 * track-info dialog, fills the fields from the item, and opens dialog 2.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587955942_298022412a_ShowTrackInfoRunnable implements Runnable {
    final AudioItem item;
    final Audioplayer_1587955942_298022412a activity;    
    
    Audioplayer_1587955942_298022412a_ShowTrackInfoRunnable(Audioplayer_1587955942_298022412a activity, AudioItem audioItem) {
        this.activity = activity;
        item = audioItem;
    }
    
    /**
     * Fallback without track details. Only title and url come from the item, and the rest are
     * blanked so nothing from an earlier track remains.
     */
    @Override
    public final void run() {
        activity.removeDialog(3);
        Audioplayer_1587955942_298022412a.resetTrackInfo(activity);
        // Called here before any trackInfo field is set, whereas the track-info callback calls it
        // only after the fields are filled.
        Audioplayer_1587955942_298022412a.prepareTrackInfoDialog(activity);
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoComment = "";
        // trackInfoUrl takes the item's path.
        activity.trackInfoUrl = item.path;
        Audioplayer_1587955942_298022412a.updateTrackInfo(activity);
        // Set only after updateTrackInfo, right before showDialog(2).
        activity.trackInfoReady = true;
        activity.showDialog(2);
    }
}
