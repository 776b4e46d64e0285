/*
 * Binds a fetch to one owner and item. A result goes to the owner's static onTrackResult with
 * both. An error with code -3 or -1 stores its message in the owner's trackErrorMessage, and any
 * other code is ignored.
 */
package com.soltazo.anmsoun;

final class AudioItemResultCallback
  implements Fetcher.ResultCallback
{
  final AudioItem item;
  final Audioplayer_1587959020_214aacf940 owner;

  AudioItemResultCallback(Audioplayer_1587959020_214aacf940 paramOwner, AudioItem paramItem)
  {
    this.owner = paramOwner;
    this.item = paramItem;
  }

  @Override
  public final void onResult(TrackResult paramTrackResult)
  {
    Audioplayer_1587959020_214aacf940.onTrackResult(this.owner, this.item, paramTrackResult);
  }

  @Override
  public final void onError(String paramMessage, int paramCode)
  {
    if ((paramCode == -3) || (paramCode == -1))
      this.owner.trackErrorMessage = paramMessage;
  }
}
