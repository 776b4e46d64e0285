/*
 * Made for one item on an AudioplayerActivity; onTrackInfo ends the pending request, writes the
 * track fields and swaps dialog 3 for dialog 2.
 */
package com.soltazo.anmsoun;

/**
 * Fills the activity's track fields from trackInfo, then shows dialog 2.
 */
final class TrackInfoTask implements TrackInfoCallback
{
    final AudioplayerActivity _anmsoun;
    final AudioItem _item;

    TrackInfoTask(final AudioplayerActivity anmsoun,
                     final AudioItem item)
    {
        _anmsoun = anmsoun;
        _item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo)
    {
        _anmsoun.removeDialog(3);
        // The request is finished before any field is written.
        _anmsoun.finishTrackInfoRequest();
        _anmsoun.trackTitle = _item.title;

        // A null trackInfo still shows the dialog, with empty artist, album and year rather than
        // null.
        if ( trackInfo != null )
        {
            _anmsoun.trackArtist = trackInfo.artist;
            _anmsoun.trackAlbum = trackInfo.album;
            _anmsoun.trackYear = trackInfo.year;
        }
        else
        {
            _anmsoun.trackArtist = "";
            _anmsoun.trackAlbum = "";
            _anmsoun.trackYear = "";
        }

        _anmsoun.trackComment = "";
        // Title and path come from the item even when the track info holds a title; the comment is
        // always blank, as TrackInfo has none.
        _anmsoun.trackPath = _item.path;
        _anmsoun.applyTrackInfo();
        // Set before dialog 2 is removed and shown anew.
        _anmsoun.trackInfoLoaded = true;
        // Prepared after the fields and the flag are set, and only then shown.
        _anmsoun.prepareTrackInfoDialog();
        _anmsoun.showDialog(2);
    }
}
