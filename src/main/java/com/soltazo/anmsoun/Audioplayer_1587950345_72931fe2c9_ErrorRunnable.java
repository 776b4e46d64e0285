/*
 * Handles a failed track-info lookup by removing dialog 3 and showing the unable_to_get_track_info
 * message as a long toast on the activity.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

final class Audioplayer_1587950345_72931fe2c9_ErrorRunnable implements Runnable {
    final Audioplayer_1587950345_72931fe2c9 outer;

    Audioplayer_1587950345_72931fe2c9_ErrorRunnable(Audioplayer_1587950345_72931fe2c9 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
