/*
 * Fills the activity's info fields from one TrackInfo reply and shows dialog 2. Title and location
 * always come from the item. Artist, album and genre come from the reply, or are set empty when it
 * is null, so no earlier track's tags remain.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587951504_d0f697a7f2_TrackInfoCallback implements TrackInfoCallback {
    final Audioplayer_1587951504_d0f697a7f2 activity;
    final AudioItem item;
    
    Audioplayer_1587951504_d0f697a7f2_TrackInfoCallback(Audioplayer_1587951504_d0f697a7f2 _activity,
        AudioItem _item) {
        activity = _activity;
        item = _item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        Audioplayer_1587951504_d0f697a7f2.resetTrackDisplay(activity);
        activity.infoTitle = item.title;
        if (info == null) {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        } else {
            activity.infoArtist = info.artist;
            activity.infoAlbum = info.album;
            activity.infoGenre = info.genre;
        }
        activity.infoComment = "";
        activity.infoLocation = item.path;
        Audioplayer_1587951504_d0f697a7f2.refreshTrackDisplay(activity);
        activity.trackInfoShown = true;
        // This is prepared only after the refresh and the flag, unlike the no-info runnable.
        Audioplayer_1587951504_d0f697a7f2.prepareTrackDialog(activity);
        activity.showDialog(2);
    }
}
