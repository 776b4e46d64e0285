/*
 * Applies the details looked up for one AudioItem to the activity's info fields and swaps dialog 3
 * for dialog 2.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587951139_f6f1e0b97d_TrackInfoCallback implements TrackInfoCallback {
   final Audioplayer_1587951139_f6f1e0b97d activity;
   final AudioItem item;

   Audioplayer_1587951139_f6f1e0b97d_TrackInfoCallback(Audioplayer_1587951139_f6f1e0b97d activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      this.activity.removeDialog(3);
      // Ends the pending lookup through stopTrackLookup before any field changes.
      Audioplayer_1587951139_f6f1e0b97d.stopTrackLookup(this.activity);
      // The path comes from the item even when info is null.
      this.activity.infoPath = this.item.path;
      // Null info leaves artist, album and genre blank. The comment is always blank, and the title
      // always comes from the item.
      if(info != null) {
         this.activity.infoArtist = info.artist;
         this.activity.infoAlbum = info.album;
         this.activity.infoGenre = info.genre;
      } else {
         this.activity.infoArtist = "";
         this.activity.infoAlbum = "";
         this.activity.infoGenre = "";
      }

      this.activity.infoComment = "";
      this.activity.infoTitle = this.item.title;
      // prepareTrackInfo forwards to applyTrackInfo, so it runs only once every info field is set.
      Audioplayer_1587951139_f6f1e0b97d.prepareTrackInfo(this.activity);
      // infoReady is set before refreshViews and showDialog(2) run.
      this.activity.infoReady = true;
      Audioplayer_1587951139_f6f1e0b97d.refreshViews(this.activity);
      // Shown last, after refreshViews has prepared the dialog.
      this.activity.showDialog(2);
   }
}
