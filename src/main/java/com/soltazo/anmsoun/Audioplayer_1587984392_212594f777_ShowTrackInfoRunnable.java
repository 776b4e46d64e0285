/*
 * Shows the info dialog for an item that has no fetched track info. After removing dialog 3 and
 * ending the request, it fills only the item name and detail, clears the other fields, redraws and
 * shows dialog 2.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587984392_212594f777_ShowTrackInfoRunnable implements Runnable
{
  final Audioplayer_1587984392_212594f777 player;
  final AudioItem item;

  Audioplayer_1587984392_212594f777_ShowTrackInfoRunnable(Audioplayer_1587984392_212594f777 player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void run()
  {
    player.removeDialog(3);
    Audioplayer_1587984392_212594f777.resetTrackFields(player);
    // Here prepareTrackInfoDialog runs before the fields are set, while in TrackInfoCallback it
    // runs after updateDisplay.
    Audioplayer_1587984392_212594f777.removeInfoDialog(player);
    player.itemName = item.title;
    player.infoTitle = "";
    player.infoArtist = "";
    player.infoAlbum = "";
    player.infoComment = "";
    player.itemDetail = item.description;
    Audioplayer_1587984392_212594f777.updateDisplay(player);
    player.infoLoaded = true;
    player.showDialog(2);
  }
}
