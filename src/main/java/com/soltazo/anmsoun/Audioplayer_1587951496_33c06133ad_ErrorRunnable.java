/*
 * Runnable that removes dialog 3 from the outer object and shows a long toast saying track info
 * could not be obtained.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

final class Audioplayer_1587951496_33c06133ad_ErrorRunnable implements Runnable {
    private final Audioplayer_1587951496_33c06133ad outer;

    Audioplayer_1587951496_33c06133ad_ErrorRunnable(Audioplayer_1587951496_33c06133ad outer) {
        super();
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
