/*
 * Runs when track info cannot be fetched: closes dialog 3, then shows a long toast with
 * R.string.unable_to_get_track_info. infoLoaded and the track fields stay as they were.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

final class Audioplayer_1587956646_9d88c4e7f6_ErrorRunnable implements Runnable {
    final Audioplayer_1587956646_9d88c4e7f6 owner;

    Audioplayer_1587956646_9d88c4e7f6_ErrorRunnable(Audioplayer_1587956646_9d88c4e7f6 player) {
        owner = player;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);

        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
