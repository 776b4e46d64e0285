/*
 * Receives the outcome of a fetch for one item. Results go through the player's static
 * onTrackResult, which calls handleTrackResult.
 */
package com.soltazo.anmsoun;

/**
 * Bound to one player and item. Fetch results are forwarded to the player's static handler.
 */
final class Audioplayer_1587956646_9d88c4e7f6_ResultCallback implements Fetcher.ResultCallback {
    final Audioplayer_1587956646_9d88c4e7f6 owner;
    final AudioItem item;

    Audioplayer_1587956646_9d88c4e7f6_ResultCallback(Audioplayer_1587956646_9d88c4e7f6 player, AudioItem audioItem) {
        owner = player;
        item = audioItem;
    }

    @Override
    public final void onResult(TrackResult result) {
        Audioplayer_1587956646_9d88c4e7f6.onTrackResult(owner, item, result);
    }

    @Override
    public final void onError(String message, int errorCode) {
        // Only codes -3 and -1 store the message on the player. Other codes are ignored here.
        if (errorCode == -3 || errorCode == -1) {
            // A later -3 or -1 error overwrites the stored message; -1 with "x" followed by -2
            // leaves "x".
            owner.errorMessage = message;
        }
    }
}
