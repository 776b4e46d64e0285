/*
 * Receives the track details looked up for one AudioItem and opens dialog 2 on the activity with
 * them. It writes fileName, title, artist, album, genre and path, which the activity's
 * getTrackInfoText later joins.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587948672_e8e77e4789_TrackInfoCallback implements TrackInfoCallback {

    final AudioItem item;

    final Audioplayer_1587948672_e8e77e4789 activity;

    Audioplayer_1587948672_e8e77e4789_TrackInfoCallback(Audioplayer_1587948672_e8e77e4789 audioplayer, AudioItem audioItem)
    {
        activity = audioplayer;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed before the fields change, and dialog 2 is shown only after they are
        // all set.
        activity.removeDialog(3);
        // Ends the pending request through clearPendingInfo before any field is overwritten.
        Audioplayer_1587948672_e8e77e4789.clearPendingInfo(activity);
        activity.fileName = item.fileName;
        // Without track info, title, artist and album are blanked. The genre is cleared in either
        // case.
        if (trackinfo != null)
        {
            activity.title = trackinfo.title;
            activity.artist = trackinfo.artist;
            activity.album = trackinfo.album;
        } else
        {
            activity.title = "";
            activity.artist = "";
            activity.album = "";
        }
        activity.genre = "";
        // The path always comes from the item, not from the looked-up details, so it is set even
        // when trackinfo is null.
        activity.path = item.path;
        Audioplayer_1587948672_e8e77e4789.refreshDisplay(activity);
        // hasTrackInfo is set after refreshDisplay and before resetTrackState. The Runnable
        // variant resets the track state before filling the fields.
        activity.hasTrackInfo = true;
        Audioplayer_1587948672_e8e77e4789.resetTrackState(activity);
        activity.showDialog(2);
    }
}
