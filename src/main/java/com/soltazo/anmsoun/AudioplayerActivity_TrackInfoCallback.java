/*
 * Turns a track-info lookup for one AudioItem into the track dialog on an AudioplayerActivity.
 * onTrackInfo swaps dialog 3 for dialog 2 after writing the item's title and path, and the
 * lookup's artist, album and genre, into the activity's track fields. The activity and item are
 * fixed at construction, so each callback serves one request.
 */
package com.soltazo.anmsoun;

final class AudioplayerActivity_TrackInfoCallback
  implements TrackInfoCallback
{
  final AudioplayerActivity activity;
  final AudioItem item;

  AudioplayerActivity_TrackInfoCallback(AudioplayerActivity activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  /**
   * Replaces dialog 3 with dialog 2 after filling every track field first, so the dialog shows
   * this item's values.
   */
  @Override
  public final void onTrackInfo(TrackInfo trackDetails)
  {
    this.activity.removeDialog(3);
    AudioplayerActivity.resetTrackInfo(this.activity);
    this.activity.trackTitle = this.item.title;
    if (trackDetails != null)
    {
      this.activity.trackArtist = trackDetails.artist;
      this.activity.trackAlbum = trackDetails.album;
      this.activity.trackGenre = trackDetails.genre;
    }
    else
    {
      // Cleared instead of left alone, so no values from a previously shown track remain.
      this.activity.trackArtist = "";
      this.activity.trackAlbum = "";
      this.activity.trackGenre = "";
    }
    // The comment field is blanked on every call, whether or not details arrived.
    this.activity.trackComment = "";
    this.activity.trackPath = this.item.path;
    AudioplayerActivity.updateTrackInfo(this.activity);
    this.activity.trackInfoShown = true;
    AudioplayerActivity.prepareTrackInfoDialog(this.activity);
    this.activity.showDialog(2);
  }
}
