/*
 * Holds the activity and the one item being fetched. A result reaches the activity's static
 * handleTrackResult together with the item it belongs to, and an error with a matching code
 * updates fetchErrorMessage.
 */
package com.soltazo.anmsoun;

/**
 * Callback for fetching one item. A result goes to the activity's handler, and an error only
 * records a message without showing anything.
 */
final class Audioplayer_1587951504_d0f697a7f2_ResultCallback implements Fetcher.ResultCallback {
    final Audioplayer_1587951504_d0f697a7f2 activity;
    final AudioItem item;
    
    Audioplayer_1587951504_d0f697a7f2_ResultCallback(Audioplayer_1587951504_d0f697a7f2 _activity,
        AudioItem _item) {
        activity = _activity;
        item = _item;
    }

    @Override
    public final void onResult(TrackResult result) {
        Audioplayer_1587951504_d0f697a7f2.handleTrackResult(activity, item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Only the codes -3 and -1 keep their message for later display.
        if (code == -3 || code == -1) {
            // A newer matching error overwrites an older message.
            activity.fetchErrorMessage = message;
        }
    }
}
