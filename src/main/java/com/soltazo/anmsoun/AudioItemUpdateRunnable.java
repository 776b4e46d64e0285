/*
 * Shows dialog 2 for one item without fetched details. Dialog 3 is removed and the fields are
 * reset. Title and path are then taken from the item, and artist, album, year and comment are left
 * empty before updateTrackInfo runs.
 */
package com.soltazo.anmsoun;

final class AudioItemUpdateRunnable
  implements Runnable
{
  final AudioItem item;
  final Audioplayer_1587959020_214aacf940 owner;

  AudioItemUpdateRunnable(Audioplayer_1587959020_214aacf940 paramOwner, AudioItem paramItem)
  {
    this.owner = paramOwner;
    this.item = paramItem;
  }

  @Override
  public final void run()
  {
    this.owner.removeDialog(3);
    Audioplayer_1587959020_214aacf940.resetTrackInfo(this.owner);
    // Here the dialog is prepared before the fields are filled, whereas AudioItemTrackInfoCallback
    // prepares it after.
    Audioplayer_1587959020_214aacf940.prepareTrackInfoDialog(this.owner);
    this.owner.infoTitle = this.item.title;
    this.owner.infoArtist = "";
    this.owner.infoAlbum = "";
    this.owner.infoYear = "";
    this.owner.infoComment = "";
    this.owner.infoPath = this.item.path;
    Audioplayer_1587959020_214aacf940.updateTrackInfo(this.owner);
    this.owner.trackInfoShown = true;
    this.owner.showDialog(2);
  }
}
