/*
 * No-info fallback returned by createNoTrackInfoRunnable. It closes dialog 3, fills the info
 * fields from the AudioItem only, and opens dialog 2.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587955160_e33786f2ba_ShowTrackInfoRunnable
    implements Runnable
{

    Audioplayer_1587955160_e33786f2ba_ShowTrackInfoRunnable(Audioplayer_1587955160_e33786f2ba activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // Shows dialog 2 with only the item's title and description. prepareTrackInfoDialog runs before the
        // fields are filled here, but after updateTrackInfo in the info callback.
        activity.removeDialog(3);
        Audioplayer_1587955160_e33786f2ba.resetTrackInfo(activity);
        Audioplayer_1587955160_e33786f2ba.prepareTrackInfoDialog(activity);
        activity.infoTitle = item.title;
        // Artist, album, year and comment are set to empty strings, so no earlier track's values
        // reach the dialog.
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoComment = "";
        activity.infoDescription = item.description;
        Audioplayer_1587955160_e33786f2ba.updateTrackInfo(activity);
        // Becomes true only after updateTrackInfo, just before showDialog(2).
        activity.trackInfoShown = true;
        activity.showDialog(2);
    }

    final Audioplayer_1587955160_e33786f2ba activity;
    final AudioItem item;
}
