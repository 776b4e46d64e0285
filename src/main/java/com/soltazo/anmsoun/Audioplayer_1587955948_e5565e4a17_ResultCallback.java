/*
 * Fetch callback tied to one activity and one AudioItem. Results go to the activity's static
 * onTrackResult, and errors can only set lookupError.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587955948_e5565e4a17_ResultCallback implements Fetcher.ResultCallback {
    final Audioplayer_1587955948_e5565e4a17 activity;
    final AudioItem item;
    
    Audioplayer_1587955948_e5565e4a17_ResultCallback(final Audioplayer_1587955948_e5565e4a17 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onResult(final TrackResult trackResult) {
        // Passes the item captured at construction, so each result stays paired with the item this
        // callback was made for.
        Audioplayer_1587955948_e5565e4a17.onTrackResult(this.activity, this.item, trackResult);
    }
    
    @Override
    public final void onError(final String s, final int n) {
        // Only codes -3 and -1 are kept in lookupError. All other codes are ignored here.
        if (n == -3 || n == -1) {
            this.activity.lookupError = s;
        }
    }
}
