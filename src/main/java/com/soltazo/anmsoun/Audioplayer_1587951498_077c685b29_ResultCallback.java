/*
 * Created once per fetch with the player and the item being fetched. Results go through the
 * player's static onTrackResult together with that item, and errors only change the player's
 * errorMessage field.
 */
package com.soltazo.anmsoun;

    // receives the fetch result and messages for a track
final class Audioplayer_1587951498_077c685b29_ResultCallback implements Fetcher.ResultCallback {

    final Audioplayer_1587951498_077c685b29 outer;
final AudioItem item;

Audioplayer_1587951498_077c685b29_ResultCallback(Audioplayer_1587951498_077c685b29 audioplayer, AudioItem audioItem) {
        outer = audioplayer;
        item = audioItem;
    }

@Override
public final void onResult(TrackResult trackResult) {
            // Hands the fetch result for this item back to the outer player.
            Audioplayer_1587951498_077c685b29.onTrackResult(outer, item, trackResult);

    }

@Override
public final void onError(String s, int i) {
            // Only codes -3 and -1 store the message as errorMessage. All other codes are dropped.
            if (i == -3 || i == -1) {
                // A later error with a matching code replaces the stored message.
                outer.errorMessage=s;
        }
    }

}
