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
        // Dialog 3 is closed first. A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
