/*
 * Made per item by the activity's createResultCallback, so each fetch reports against the item it
 * was started for.
 */
package com.soltazo.anmsoun;

/**
 * Callback that passes the fetched track result for an item on to the player.
 */
final class Audioplayer_Activity_ResultCallback implements Fetcher.ResultCallback {
    final  Audioplayer_Activity  audioplayer;
    final AudioItem item;

    Audioplayer_Activity_ResultCallback(final  Audioplayer_Activity  audioplayer,
            final AudioItem item) {

        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult result) {
        audioplayer.processTrack(item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // -3 and -1 are the codes Fetcher sends; for any other code the earlier message stays.
        if (code == -3 ||
                code == -1) {
            audioplayer.trackErrorMessage = message;
        }
    }
}
