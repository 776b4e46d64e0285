/*
 * Bound to one player and item, it passes each fetch result to the player's static onTrackResult
 * and keeps an error message on the player for two codes.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587955959_4d3a495269_ResultCallback implements Fetcher.ResultCallback {
 final AudioItem item;
 final Audioplayer_1587955959_4d3a495269 player;
 Audioplayer_1587955959_4d3a495269_ResultCallback(Audioplayer_1587955959_4d3a495269 audioplayer, AudioItem item) {
  this.player = audioplayer;
  this.item = item;
 }

 @Override
 public final void onResult(TrackResult res) {
  // The item from construction is passed along, so the handler knows which item the result belongs
  // to.
  Audioplayer_1587955959_4d3a495269.onTrackResult(player, item, res);
 }

 /**
  * Only reasons -3 and -1 record the message; any other reason leaves the earlier errorMessage
  * in place.
  */
 @Override
 public final void onError(String message, int reason) {
  // Remember the message only for these error codes
  if (reason == -3 || reason == -1) {
   player.errorMessage = message;
  }
 }
}
