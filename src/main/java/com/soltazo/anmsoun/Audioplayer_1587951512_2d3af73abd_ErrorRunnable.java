/*
 * Runs when a track-info lookup fails: it removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info string, but it does not touch the dialog fields or open dialog 2.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

final class Audioplayer_1587951512_2d3af73abd_ErrorRunnable implements Runnable {
    final Audioplayer_1587951512_2d3af73abd activity;

    Audioplayer_1587951512_2d3af73abd_ErrorRunnable(Audioplayer_1587951512_2d3af73abd activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
