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
    // 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
  }
}
