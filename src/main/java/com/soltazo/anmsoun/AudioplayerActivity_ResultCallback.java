/*
 * Bridges a Fetcher to the activity. Results go to handleTrackResult, and the message of two error
 * codes is kept in trackInfoMessage.
 */
package com.soltazo.anmsoun;

/**
 * Passes a track lookup result for one item on to the activity.
 */
final class AudioplayerActivity_ResultCallback
  implements Fetcher.ResultCallback
{
  final AudioplayerActivity activity;
  final AudioItem item;

  AudioplayerActivity_ResultCallback(AudioplayerActivity activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onResult(TrackResult trackInfo)
  {
    // Called on the fetcher thread. A null trackInfo counts as failure in handleTrackResult, which
    // posts all UI work.
    AudioplayerActivity.onTrackResult(this.activity, this.item, trackInfo);
  }

  @Override
  public final void onError(String message, int code)
  {
    // Only codes -3 and -1 store the message; other status codes are ignored.
    if ((code == -3) || (code == -1))
      this.activity.trackInfoMessage = message;
  }
}
