/*
 * Shows dialog 2 for an item when no track details are available, using only the item's file name
 * and path. It holds the activity and item given at construction and does its work when run.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587948672_e8e77e4789_ShowTrackInfoRunnable implements Runnable {

    final AudioItem item;

    final Audioplayer_1587948672_e8e77e4789 activity;

    Audioplayer_1587948672_e8e77e4789_ShowTrackInfoRunnable(Audioplayer_1587948672_e8e77e4789 audioplayer, AudioItem audioItem)
    {
        activity = audioplayer;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        // This fills the same fields as the track-info callback, all blank except file name and
        // path, but resets the track state first.
        activity.removeDialog(3);
        Audioplayer_1587948672_e8e77e4789.clearPendingInfo(activity);
        Audioplayer_1587948672_e8e77e4789.resetTrackState(activity);
        activity.fileName = item.fileName;
        activity.title = "";
        activity.artist = "";
        activity.album = "";
        activity.genre = "";
        activity.path = item.path;
        Audioplayer_1587948672_e8e77e4789.refreshDisplay(activity);
        // Set only after refreshDisplay has applied the fields, just before dialog 2 opens.
        activity.hasTrackInfo = true;
        activity.showDialog(2);
    }
}
