/*
 * Built by createTrackInfoErrorRunnable. When run, it drops dialog 3 on that player and shows the
 * unable_to_get_track_info string as a long toast.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

final class Audioplayer_1587951490_846ddb63f3_ErrorRunnable implements Runnable {

    Audioplayer_1587951490_846ddb63f3_ErrorRunnable(Audioplayer_1587951490_846ddb63f3 audioplayer) {
        outer = audioplayer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, com.soltazo.anmsoun.R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1587951490_846ddb63f3 outer;
}
