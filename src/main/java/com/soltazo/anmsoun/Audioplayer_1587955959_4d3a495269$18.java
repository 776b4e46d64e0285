package com.soltazo.anmsoun;

/**
 * Like the TrackInfoCallback in $17 but with no TrackInfo: only title and location come from item,
 * the rest are blank.
 */
final class Audioplayer_1587955959_4d3a495269$18 implements Runnable {
 final AudioItem item;
 final Audioplayer_1587955959_4d3a495269 player;
 Audioplayer_1587955959_4d3a495269$18(Audioplayer_1587955959_4d3a495269 audioplayer_1587955959_4d3a, AudioItem item) {
  this.player = audioplayer_1587955959_4d3a;
  this.item = item;
 }

 @Override
 public final void run() {
  player.removeDialog(3);
  Audioplayer_1587955959_4d3a495269.access$5300(player);
  Audioplayer_1587955959_4d3a495269.access$5500(player);
  player.infoTitle = item.title;
  player.infoArtist = "";
  player.infoAlbum = "";
  player.infoComments = ""; 
  player.infoNotes = "";
  player.infoLocation = item.path;
  Audioplayer_1587955959_4d3a495269.access$5100(player);
  player.trackInfoPending = true;
  player.showDialog(2);
 }
}
