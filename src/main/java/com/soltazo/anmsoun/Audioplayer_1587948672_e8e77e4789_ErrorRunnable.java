/*
 * Run when a track-info lookup fails, it dismisses dialog 3 and shows a long toast with the
 * unable_to_get_track_info string on the activity.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

final class Audioplayer_1587948672_e8e77e4789_ErrorRunnable implements Runnable {

    final Audioplayer_1587948672_e8e77e4789 activity;

    Audioplayer_1587948672_e8e77e4789_ErrorRunnable(Audioplayer_1587948672_e8e77e4789 audioplayer)
    {
        activity = audioplayer;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
