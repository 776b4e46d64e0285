package com.soltazo.anmsoun;

import android.widget.Toast;

final class Audioplayer_1587955160_e33786f2ba_ErrorRunnable
    implements Runnable
{

    Audioplayer_1587955160_e33786f2ba_ErrorRunnable(Audioplayer_1587955160_e33786f2ba activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is removed before the toast. A duration of 1 is Toast.LENGTH_LONG.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    final Audioplayer_1587955160_e33786f2ba activity;
}
