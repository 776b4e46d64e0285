/*
 * Failure handler for a track-info lookup. Unlike the success paths it never writes the info
 * fields or trackInfoLoaded, so they keep whatever values an earlier lookup left there.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

final class Audioplayer_1587955152_4328d8ddae_ErrorRunnable implements Runnable {
    final Audioplayer_1587955152_4328d8ddae owner;

    Audioplayer_1587955152_4328d8ddae_ErrorRunnable(Audioplayer_1587955152_4328d8ddae owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Removes dialog 3 and shows a long toast instead of dialog 2.
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
