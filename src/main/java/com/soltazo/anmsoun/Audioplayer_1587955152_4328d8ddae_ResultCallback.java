/*
 * Fetch callback that binds one owner activity and one item at construction and hands each result
 * to the owner's static onTrackResult.
 */
package com.soltazo.anmsoun;

/**
 * Forwards a fetch result for one item to the owner, together with that item.
 */
final class Audioplayer_1587955152_4328d8ddae_ResultCallback implements Fetcher.ResultCallback {
    final Audioplayer_1587955152_4328d8ddae owner;
    final AudioItem item;

    Audioplayer_1587955152_4328d8ddae_ResultCallback(Audioplayer_1587955152_4328d8ddae owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult trackResult) {
        // Passing the stored item ties the result to the item this callback was built for,
        // whatever the fetch returns.
        Audioplayer_1587955152_4328d8ddae.onTrackResult(this.owner, this.item, trackResult);
    }

    @Override
    public final void onError(String errorMessage, int code) {
        // Only codes -3 and -1 store the message on the owner. Other errors are dropped.
        if (code == -3 || code == -1) {
            this.owner.errorMessage = errorMessage;
        }
    }
}
