/*
 * Opens dialog 2 for an item without looked-up details, taking only the path and title from the
 * item and blanking artist, album, genre and comment.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587951139_f6f1e0b97d_ShowTrackInfoRunnable implements Runnable {
   final Audioplayer_1587951139_f6f1e0b97d activity;
   final AudioItem item;

   Audioplayer_1587951139_f6f1e0b97d_ShowTrackInfoRunnable(Audioplayer_1587951139_f6f1e0b97d activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Audioplayer_1587951139_f6f1e0b97d.stopTrackLookup(this.activity);
      // refreshViews runs here before the fields are written, while the track-info callback runs
      // it after prepareTrackInfo.
      Audioplayer_1587951139_f6f1e0b97d.refreshViews(this.activity);
      this.activity.infoPath = this.item.path;
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoGenre = "";
      this.activity.infoComment = "";
      this.activity.infoTitle = this.item.title;
      Audioplayer_1587951139_f6f1e0b97d.prepareTrackInfo(this.activity);
      this.activity.infoReady = true;
      this.activity.showDialog(2);
   }
}
