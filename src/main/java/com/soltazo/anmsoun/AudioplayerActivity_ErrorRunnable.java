/*
 * Runs on the UI thread after a failed track lookup. It closes progress dialog 3 and shows a long
 * toast, leaving the info fields unchanged.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

final class AudioplayerActivity_ErrorRunnable
  implements Runnable
{
  final AudioplayerActivity activity;

  AudioplayerActivity_ErrorRunnable(AudioplayerActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
