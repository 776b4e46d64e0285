/*
 * Fetcher callback bound to one AudioItem: a result is passed with that item to the outer object's
 * processResult, while an error only stores its message.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587951496_33c06133ad_ResultCallback implements Fetcher.ResultCallback {

    private final Audioplayer_1587951496_33c06133ad outer;
    private final AudioItem item;

    Audioplayer_1587951496_33c06133ad_ResultCallback(Audioplayer_1587951496_33c06133ad outer, AudioItem item) {
        super();
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult trackResult) {
        outer.processResult(item, trackResult);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 keep their message in trackLookupMessage; all other error codes are
        // dropped.
        if (code == -3 || code == -1) {
            outer.trackLookupMessage = message;
        }
    }
}
