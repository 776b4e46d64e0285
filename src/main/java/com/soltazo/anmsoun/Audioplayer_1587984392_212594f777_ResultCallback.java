/*
 * Receives one lookup's outcome for the item it was built with. A result goes to applyTrackResult,
 * which hands the item and the result to the activity's handleTrackResult. An error only records
 * its message and changes no dialog or info field.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587984392_212594f777_ResultCallback implements Fetcher.ResultCallback
{
  final Audioplayer_1587984392_212594f777 player;
  final AudioItem item;

  Audioplayer_1587984392_212594f777_ResultCallback(Audioplayer_1587984392_212594f777 player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onResult(TrackResult trackResult)
  {
    Audioplayer_1587984392_212594f777.applyTrackResult(player, item, trackResult);
  }

  @Override
  public final void onError(String paramString, int paramInt)
  {
    // Only codes -3 and -1 store the message. Any other code leaves errorMessage unchanged.
    if ((paramInt == -3) || (paramInt == -1))
      player.errorMessage = paramString;
  }
}
