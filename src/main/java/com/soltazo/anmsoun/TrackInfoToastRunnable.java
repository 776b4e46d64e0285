package com.soltazo.anmsoun;

import android.widget.Toast;

final class TrackInfoToastRunnable
  implements Runnable
{
  final Audioplayer_1587959020_214aacf940 owner;

  TrackInfoToastRunnable(Audioplayer_1587959020_214aacf940 paramOwner)
  {
    this.owner = paramOwner;
  }

  @Override
  public final void run()
  {
    // Closes dialog 3 before telling the user with a long toast.
    this.owner.removeDialog(3);
    Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
