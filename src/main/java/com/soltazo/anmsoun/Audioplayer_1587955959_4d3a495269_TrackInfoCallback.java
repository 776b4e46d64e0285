/*
 * Fills the shared info fields of Audioplayer_1587955959_4d3a495269 from item and the fetched
 * TrackInfo, then opens dialog 2.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587955959_4d3a495269_TrackInfoCallback implements TrackInfoCallback {
 final AudioItem item;
 final Audioplayer_1587955959_4d3a495269 player;
 Audioplayer_1587955959_4d3a495269_TrackInfoCallback(Audioplayer_1587955959_4d3a495269 audioplayer, AudioItem item) {
  this.player = audioplayer;
  this.item = item;
 }

 /**
  * Title and location always come from item; a null info blanks artist, album and year.
  * trackInfoPending is set before showDialog(2).
  */
 @Override
 public final void onTrackInfo(TrackInfo info) {
  // Dialog 3 is closed and the info state reset before any field is written, for both null and
  // non-null info.
  player.removeDialog(3);
  Audioplayer_1587955959_4d3a495269.resetTrackInfo(player);
  player.infoTitle = item.title;
  if (info != null) {
   player.infoArtist = info.artist;
   player.infoAlbum = info.album;
   player.infoYear = info.year;
  } else {
   player.infoArtist = "";
   player.infoAlbum = "";
   player.infoYear = "";
  }
  // Comment is blanked even when info is present; no field of info is read for it.
  player.infoComment = "";
  player.infoLocation = item.path;
  Audioplayer_1587955959_4d3a495269.updateTrackInfo(player);
  player.trackInfoPending = true;
  // Runs after updateTrackInfo and after trackInfoPending is true, the reverse of the no-info
  // runnable's order.
  Audioplayer_1587955959_4d3a495269.prepareTrackInfoDialog(player);
  player.showDialog(2);
 }
}
