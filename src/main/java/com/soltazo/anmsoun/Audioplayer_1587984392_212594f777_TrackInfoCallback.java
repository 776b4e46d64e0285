/*
 * Fills the player's info fields when track info for an item arrives, then shows the info dialog.
 * It closes dialog 3 and ends the request. Title, artist and album come from the info, and name
 * and detail come from the item. It then redraws, marks the info loaded and rebuilds dialog 2.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587984392_212594f777_TrackInfoCallback implements TrackInfoCallback
{
  final Audioplayer_1587984392_212594f777 player;
  final AudioItem item;

  Audioplayer_1587984392_212594f777_TrackInfoCallback(Audioplayer_1587984392_212594f777 player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // Resets the fields before filling them, so nothing from an earlier item is left showing.
    player.removeDialog(3);
    Audioplayer_1587984392_212594f777.resetTrackFields(player);
    // The name always comes from the item, not from trackInfo, so it is set even when trackInfo is
    // null.
    player.itemName = item.title;
    // A null trackInfo shows empty strings instead of stale text.
    if (trackInfo != null)
    {
      player.infoTitle = trackInfo.title;
      player.infoArtist = trackInfo.artist;
      player.infoAlbum = trackInfo.album;
    }
    else
    {
      player.infoTitle = "";
      player.infoArtist = "";
      player.infoAlbum = "";
    }
    // The comment field is blank on both branches; it is never taken from trackInfo.
    player.infoComment = "";
    player.itemDetail = item.description;
    Audioplayer_1587984392_212594f777.updateDisplay(player);
    // Marked loaded only after updateDisplay has drawn the new values.
    player.infoLoaded = true;
    // The old dialog 2 is removed, so showDialog(2) builds it with the new values.
    Audioplayer_1587984392_212594f777.removeInfoDialog(player);
    player.showDialog(2);
  }
}
