/*
 * Shows dialog 2 for an item with no track info. It resets and prepares the display, fills title
 * and location from the item with every tag empty, refreshes, and sets trackInfoShown before
 * showing.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587951504_d0f697a7f2_ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1587951504_d0f697a7f2 activity;
    final AudioItem item;
    
    Audioplayer_1587951504_d0f697a7f2_ShowTrackInfoRunnable(Audioplayer_1587951504_d0f697a7f2 _activity,
        final AudioItem _item) {
        activity = _activity;
        item = _item;
    }
    
    @Override
    public final void run() {
        activity.removeDialog(3);
        Audioplayer_1587951504_d0f697a7f2.resetTrackDisplay(activity);
        // The dialog is prepared before the fields are filled, the reverse of the TrackInfo
        // callback.
        Audioplayer_1587951504_d0f697a7f2.prepareTrackDialog(activity);
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoLocation = item.path;
        Audioplayer_1587951504_d0f697a7f2.refreshTrackDisplay(activity);
        activity.trackInfoShown = true;
        activity.showDialog(2);
    }
}
