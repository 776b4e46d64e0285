/*
 * Shows dialog 2 for item when no TrackInfo is available, after closing dialog 3 and resetting and
 * preparing the player's info state.
 */
package com.soltazo.anmsoun;

/**
 * Like the track-info callback but with no TrackInfo: only title and location come from item,
 * the rest are blank.
 */
final class Audioplayer_1587955959_4d3a495269_ShowTrackInfoRunnable implements Runnable {
 final AudioItem item;
 final Audioplayer_1587955959_4d3a495269 player;
 Audioplayer_1587955959_4d3a495269_ShowTrackInfoRunnable(Audioplayer_1587955959_4d3a495269 audioplayer, AudioItem item) {
  this.player = audioplayer;
  this.item = item;
 }

 @Override
 public final void run() {
  player.removeDialog(3);
  Audioplayer_1587955959_4d3a495269.resetTrackInfo(player);
  // Called before the fields and trackInfoPending are set, while the track-info callback calls it
  // after both.
  Audioplayer_1587955959_4d3a495269.prepareTrackInfoDialog(player);
  player.infoTitle = item.title;
  player.infoArtist = "";
  player.infoAlbum = "";
  player.infoYear = "";
  player.infoComment = "";
  player.infoLocation = item.path;
  Audioplayer_1587955959_4d3a495269.updateTrackInfo(player);
  // Raised only after updateTrackInfo has run on the finished fields.
  player.trackInfoPending = true;
  player.showDialog(2);
 }
}
