/*
 * Created for one AudioItem by createTrackInfoCallback and called with the lookup's TrackInfo or
 * null. Title and description always come from the item, and artist, album and year from the info.
 * Once all six fields are set, it runs updateTrackInfo, sets trackInfoShown, prepares the dialog
 * and opens dialog 2.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587955160_e33786f2ba_TrackInfoCallback
    implements TrackInfoCallback
{

    Audioplayer_1587955160_e33786f2ba_TrackInfoCallback(Audioplayer_1587955160_e33786f2ba activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        // Dialog 3 is removed before dialog 2 is shown.
        activity.removeDialog(3);
        // resetTrackInfo runs before any field is assigned, so the values written below are the
        // ones updateTrackInfo sees.
        Audioplayer_1587955160_e33786f2ba.resetTrackInfo(activity);
        activity.infoTitle = item.title;
        // With no info, artist, album and year are cleared so values from an earlier track do not
        // remain.
        if (null != info)
        {
                activity.infoArtist = info.artist;
                activity.infoAlbum = info.album;
                activity.infoYear = info.year;
        }
        else
        {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
        }
        // Comment and description are always reset, whether or not info arrived.
        activity.infoComment = "";
        activity.infoDescription = item.description;
        Audioplayer_1587955160_e33786f2ba.updateTrackInfo(activity);
        // Set before showDialog, so trackInfoShown is already true when dialog 2 is created.
        activity.trackInfoShown = true;
        // Here prepareTrackInfoDialog runs after the fields are filled, which is the reverse of
        // the no-info runnable.
        Audioplayer_1587955160_e33786f2ba.prepareTrackInfoDialog(activity);
        activity.showDialog(2);
    }

    final Audioplayer_1587955160_e33786f2ba activity;
    final AudioItem item;
}
