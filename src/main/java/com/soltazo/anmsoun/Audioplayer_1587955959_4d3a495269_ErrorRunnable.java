/*
 * Runs when track info cannot be fetched: it closes dialog 3 and shows a long toast with
 * R.string.unable_to_get_track_info, leaving trackInfoPending unchanged.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

final class Audioplayer_1587955959_4d3a495269_ErrorRunnable implements Runnable {
 final Audioplayer_1587955959_4d3a495269 player;
 Audioplayer_1587955959_4d3a495269_ErrorRunnable(Audioplayer_1587955959_4d3a495269 audioplayer) {
  this.player = audioplayer;
 }

 @Override
 public final void run() {
  player.removeDialog(3);
  // Removes dialog 3 without touching info fields.
  Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
 }
}
