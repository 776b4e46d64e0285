/*
 * Failure path for a track-info lookup on the Audioplayer_1587955948_e5565e4a17 screen: it closes
 * dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

final class Audioplayer_1587955948_e5565e4a17_ErrorRunnable implements Runnable {
    final Audioplayer_1587955948_e5565e4a17 activity;
    
    Audioplayer_1587955948_e5565e4a17_ErrorRunnable(final Audioplayer_1587955948_e5565e4a17 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // No info fields are changed here.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
