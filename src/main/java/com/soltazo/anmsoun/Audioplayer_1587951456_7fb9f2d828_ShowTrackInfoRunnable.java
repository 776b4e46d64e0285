/*
 * When run, dismisses dialog 3, resets and prepares the track state, writes the item's path and
 * description with the other fields blank, applies them with updateTrackInfo and opens dialog 2.
 */
package com.soltazo.anmsoun;

/**
 * Fallback that shows the track dialog with only the url and description, clearing the other
 * fields so earlier values do not show.
 */
final class Audioplayer_1587951456_7fb9f2d828_ShowTrackInfoRunnable
    implements Runnable
{
    final AudioItem item;
    final Audioplayer_1587951456_7fb9f2d828 owner;

    Audioplayer_1587951456_7fb9f2d828_ShowTrackInfoRunnable(Audioplayer_1587951456_7fb9f2d828 audioplayer, AudioItem audioItem)
    {
        owner = audioplayer;
        item = audioItem;
    }

    @Override
    public final void run()
    {
		owner.removeDialog(3);
        Audioplayer_1587951456_7fb9f2d828.resetTrackInfo(owner);
        // Called here before the fields are filled, unlike the info callback, which calls it
        // afterwards.
        Audioplayer_1587951456_7fb9f2d828.prepareTrackInfoDialog(owner);
        // trackUrl takes the item's path, the same source the info callback uses.
        owner.trackUrl = item.path;
        owner.trackTitle = "";
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackComment = "";
        owner.trackDescription = item.description;
        Audioplayer_1587951456_7fb9f2d828.updateTrackInfo(owner);
        // Set after updateTrackInfo and immediately before dialog 2 opens.
        owner.showTrackDialog = true;
        owner.showDialog(2);
    }
}
