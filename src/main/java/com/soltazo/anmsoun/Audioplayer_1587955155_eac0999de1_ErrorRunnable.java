/*
 * Returned by createTrackInfoErrorRunnable and holds only the activity. It changes no dialog field
 * and leaves trackInfoShown untouched, so the user sees only the toast.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

final class Audioplayer_1587955155_eac0999de1_ErrorRunnable implements Runnable {
    
    final Audioplayer_1587955155_eac0999de1 activity;
    
    Audioplayer_1587955155_eac0999de1_ErrorRunnable(Audioplayer_1587955155_eac0999de1 audioplayer) {
        activity = audioplayer;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is closed, and the unable_to_get_track_info message is shown instead of dialog
        // 2.
        activity.removeDialog(3);
        Toast.makeText(activity, com.soltazo.anmsoun.R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
