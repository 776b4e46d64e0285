/*
 * Handles a failed track-info lookup: it removes dialog 3 and shows unable_to_get_track_info as a
 * long toast. The info fields, infoLoaded and dialog 2 are left untouched.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

final class Audioplayer_1587984392_212594f777_ErrorRunnable
  implements Runnable
{
  final Audioplayer_1587984392_212594f777 player;

  Audioplayer_1587984392_212594f777_ErrorRunnable(Audioplayer_1587984392_212594f777 player)
  {
    this.player = player;
  }

  @Override
  public final void run()
  {
    player.removeDialog(3);
    Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
