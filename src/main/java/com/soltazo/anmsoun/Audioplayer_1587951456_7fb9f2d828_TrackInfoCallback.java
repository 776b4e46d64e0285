/*
 * Handles the details found for one AudioItem: the item gives the URL and description, the details
 * give title, artist and album, and the result opens in dialog 2.
 */
package com.soltazo.anmsoun;

/** Fills in the track details and shows the track dialog. */
final class Audioplayer_1587951456_7fb9f2d828_TrackInfoCallback
    implements TrackInfoCallback
{
    final AudioItem item;
    final Audioplayer_1587951456_7fb9f2d828 owner;

    Audioplayer_1587951456_7fb9f2d828_TrackInfoCallback(Audioplayer_1587951456_7fb9f2d828 audioplayer, AudioItem audioItem)
    {
        owner = audioplayer;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
		owner.removeDialog(3);
        // resetTrackInfo runs before any field is written, so reset and fill come in the same
        // order as in the fallback runnable.
        Audioplayer_1587951456_7fb9f2d828.resetTrackInfo(owner);
        owner.trackUrl = item.path;
        // With no track info, title, artist and album are set to empty strings so values from an
        // earlier track do not show.
        if(trackinfo != null)
        {
            owner.trackTitle = trackinfo.title;
            owner.trackArtist = trackinfo.artist;
            owner.trackAlbum = trackinfo.album;
        } else
        {
            owner.trackTitle = "";
            owner.trackArtist = "";
            owner.trackAlbum = "";
        }
        // The comment is always cleared, since nothing here supplies one.
        owner.trackComment = "";
        owner.trackDescription = item.description;
        Audioplayer_1587951456_7fb9f2d828.updateTrackInfo(owner);
        owner.showTrackDialog = true;
        // prepareTrackInfoDialog runs only after the fields are applied and showTrackDialog is
        // set.
        Audioplayer_1587951456_7fb9f2d828.prepareTrackInfoDialog(owner);
        owner.showDialog(2);
    }
}
