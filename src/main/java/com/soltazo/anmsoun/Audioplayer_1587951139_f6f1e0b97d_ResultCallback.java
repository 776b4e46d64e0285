/*
 * Bound to one activity and one AudioItem. Results go through the static handleTrackResult with
 * that item, and onError keeps the message only for selected codes.
 */
package com.soltazo.anmsoun;

/**
 * Forwards lookup results and selected status messages to the activity.
 */
final class Audioplayer_1587951139_f6f1e0b97d_ResultCallback implements Fetcher.ResultCallback {
   final Audioplayer_1587951139_f6f1e0b97d activity;
   final AudioItem item;

   Audioplayer_1587951139_f6f1e0b97d_ResultCallback(Audioplayer_1587951139_f6f1e0b97d activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onResult(TrackResult result) {
      // Uses the item captured at construction, so one callback serves one track.
      Audioplayer_1587951139_f6f1e0b97d.handleTrackResult(this.activity, this.item, result);
   }

   @Override
   public final void onError(String message, int code) {
      // Only codes -3 and -1 store the message as lookupError; all other codes are ignored.
      if(code == -3 || code == -1) {
         this.activity.lookupError = message;
      }

   }
}
