/*
 * Pairs one fetch with its AudioItem. onResult passes the result and that item to the player's
 * static onTrackResult. onError only assigns a field and never touches the dialogs.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587951490_846ddb63f3_ResultCallback implements Fetcher.ResultCallback {

    Audioplayer_1587951490_846ddb63f3_ResultCallback(Audioplayer_1587951490_846ddb63f3 audioplayer, AudioItem audioItem) {
        outer = audioplayer;
        item = audioItem;
    }

    @Override
    public final void onResult(TrackResult trackresult) {
        Audioplayer_1587951490_846ddb63f3.onTrackResult(outer, item, trackresult);
    }

    @Override
    public final void onError(String s, int i) {
        // Only error codes -3 and -1 record the message in fetchError. Other codes are ignored.
        if (i == -3 || i == -1)
            outer.fetchError = s;
    }

    final Audioplayer_1587951490_846ddb63f3 outer;
    final AudioItem item;
}
