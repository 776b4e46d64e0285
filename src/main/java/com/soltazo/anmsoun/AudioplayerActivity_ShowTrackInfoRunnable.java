/*
 * Runs on the UI thread when a lookup returns no tag info. It closes the progress dialog, clears
 * the request, fills the track fields from the item alone and shows dialog 2.
 */
package com.soltazo.anmsoun;

final class AudioplayerActivity_ShowTrackInfoRunnable
  implements Runnable
{
  final AudioplayerActivity activity;
  final AudioItem item;

  AudioplayerActivity_ShowTrackInfoRunnable(AudioplayerActivity activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  /**
   * Shows dialog 2 without details, with the same empty artist, album, genre and comment as the
   * null case of the details callback.
   */
  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    // Clearing trackInfoFetcher marks the request as finished.
    AudioplayerActivity.resetTrackInfo(this.activity);
    // Dialog 2 is removed before its text is rebuilt, so showDialog(2) below creates it anew with
    // the new text.
    AudioplayerActivity.prepareTrackInfoDialog(this.activity);
    this.activity.trackTitle = this.item.title;
    this.activity.trackArtist = "";
    this.activity.trackAlbum = "";
    this.activity.trackGenre = "";
    this.activity.trackComment = "";
    this.activity.trackPath = this.item.path;
    // The text is rebuilt only after the fields are set. The order matters, because dialog 2
    // copies the text when it is created.
    AudioplayerActivity.updateTrackInfo(this.activity);
    this.activity.trackInfoShown = true;
    this.activity.showDialog(2);
  }
}
