/*
 * Failure runnable from createTrackInfoErrorRunnable. It closes dialog 3 and shows the
 * unable_to_get_track_info toast for a long duration, and leaves the info fields and
 * trackInfoShown unchanged.
 */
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
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1587955160_e33786f2ba activity;
}
