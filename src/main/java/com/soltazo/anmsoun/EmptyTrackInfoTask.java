package com.soltazo.anmsoun;

/**
 * Same outcome as TrackInfoTask with null info, except that dialog 2 is removed before the track
 * fields are assigned.
 */
final class EmptyTrackInfoTask implements Runnable
{
    final AudioplayerActivity _anmsoun;
    final AudioItem _item;

    EmptyTrackInfoTask(final AudioplayerActivity anmsoun,
                       final AudioItem item)
    {
        _anmsoun = anmsoun;
        _item = item;
    }

    @Override
    public final void run()
    {
        _anmsoun.removeDialog(3);
        _anmsoun.finishTrackInfoRequest();
        _anmsoun.prepareTrackInfoDialog();
        _anmsoun.trackTitle = _item.title;
        _anmsoun.trackArtist = "";
        _anmsoun.trackAlbum = "";
        _anmsoun.trackYear = "";
        _anmsoun.trackComment = "";
        _anmsoun.trackPath = _item.path;
        _anmsoun.applyTrackInfo();
        _anmsoun.trackInfoLoaded = true;
        _anmsoun.showDialog(2);
    }
}
