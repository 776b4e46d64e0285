/*
 * Bound to one player and one item for its lifetime; both fields are final and set in the
 * constructor.
 */
package com.soltazo.anmsoun;

/**
 * Forwards the track result to the player together with the item it was fetched for.
 */
final class Audioplayer_1587958235_d8634d9201_ResultCallback implements Fetcher.ResultCallback {

    final Audioplayer_1587958235_d8634d9201 player;
    final AudioItem item;

    Audioplayer_1587958235_d8634d9201_ResultCallback(Audioplayer_1587958235_d8634d9201 paramAudioplayer, AudioItem paramAudioItem) {
        this.player = paramAudioplayer;
        this.item = paramAudioItem;
    }

    @Override
    public final void onResult(TrackResult paramTrackResult) {
        Audioplayer_1587958235_d8634d9201.onTrackResult(this.player, this.item, paramTrackResult);
    }

    @Override
    public final void onError(String paramString, int paramInt) {
        // Only codes -3 and -1 store the message. Other error codes are ignored.
        if ((paramInt == -3) || (paramInt == -1)) {
            // A later qualifying error overwrites the stored message: -3 with "a" then -1 with "b"
            // leaves "b", and a following -2 still leaves "b".
            this.player.lastErrorMessage = paramString;
        }
    }

}
