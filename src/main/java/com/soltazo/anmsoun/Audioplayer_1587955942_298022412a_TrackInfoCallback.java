/*
 * Created for one AudioItem by createTrackInfoCallback and called with the lookup's TrackInfo,
 * which may be null. Title and url come from the item, and artist, album and year from the info.
 * Then updateTrackInfo, trackInfoReady, prepareTrackInfoDialog and showDialog(2) follow in that
 * order.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587955942_298022412a_TrackInfoCallback implements TrackInfoCallback {
    final AudioItem item;
    final Audioplayer_1587955942_298022412a activity;   
    
    Audioplayer_1587955942_298022412a_TrackInfoCallback(Audioplayer_1587955942_298022412a activity, AudioItem audioItem) {
        this.activity = activity;
        item = audioItem;
    }
    
    /**
     * All trackInfo fields are set before trackInfoReady and showDialog(2), so the dialog never
     * reads a half-filled record.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dialog 3 is closed before anything else happens.
        activity.removeDialog(3);
        Audioplayer_1587955942_298022412a.resetTrackInfo(activity);
        activity.trackInfoTitle = item.title;
        // With null info, artist, album and year become empty strings, so nothing from an earlier
        // track remains in them.
        if(trackinfo != null) {
            activity.trackInfoArtist = trackinfo.artist;
            activity.trackInfoAlbum = trackinfo.album;
            activity.trackInfoYear = trackinfo.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The comment is always cleared, because TrackInfo supplies none here.
        activity.trackInfoComment = "";
        activity.trackInfoUrl = item.path;
        Audioplayer_1587955942_298022412a.updateTrackInfo(activity);
        activity.trackInfoReady = true;
        Audioplayer_1587955942_298022412a.prepareTrackInfoDialog(activity);
        activity.showDialog(2);
    }
}
