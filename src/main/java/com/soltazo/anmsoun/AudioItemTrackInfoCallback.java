/*
 * Fills the owner's track-info fields for one item when track info arrives, then shows dialog 2.
 * Dialog 3 is removed and the fields are reset first. Title and path always come from the item,
 * while artist, album and year come from the info, or are empty when it is null. The comment is
 * always cleared.
 */
package com.soltazo.anmsoun;

final class AudioItemTrackInfoCallback
  implements TrackInfoCallback
{
  final AudioItem item;
  final Audioplayer_1587959020_214aacf940 owner;

  AudioItemTrackInfoCallback(Audioplayer_1587959020_214aacf940 paramOwner, AudioItem paramItem)
  {
    this.owner = paramOwner;
    this.item = paramItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.owner.removeDialog(3);
    Audioplayer_1587959020_214aacf940.resetTrackInfo(this.owner);
    this.owner.infoTitle = this.item.title;
    if (paramTrackInfo != null)
    {
      this.owner.infoArtist = paramTrackInfo.artist;
      this.owner.infoAlbum = paramTrackInfo.album;
      this.owner.infoYear = paramTrackInfo.year;
    }
    else
    {
      this.owner.infoArtist = "";
      this.owner.infoAlbum = "";
      this.owner.infoYear = "";
    }
    this.owner.infoComment = "";
    this.owner.infoPath = this.item.path;
    // Runs only after every info field has been assigned, and trackInfoShown is set before the
    // dialog is prepared and shown.
    Audioplayer_1587959020_214aacf940.updateTrackInfo(this.owner);
    this.owner.trackInfoShown = true;
    Audioplayer_1587959020_214aacf940.prepareTrackInfoDialog(this.owner);
    this.owner.showDialog(2);
  }
}
