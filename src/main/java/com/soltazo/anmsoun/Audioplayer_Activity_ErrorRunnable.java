/*
 * Runnable this screen hands out for a failed track info lookup; it removes only dialog 3 and
 * leaves the info fields and trackInfoShown as they were.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

/**
 * Closes dialog 3 and tells the user the track info could not be fetched.
 */
final class Audioplayer_Activity_ErrorRunnable implements Runnable {
    final  Audioplayer_Activity  audioplayer;

    Audioplayer_Activity_ErrorRunnable(final  Audioplayer_Activity  audioplayer) {
        this.audioplayer = audioplayer;
    }

    @Override
    public final void run() {
        audioplayer.removeDialog(3);
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
