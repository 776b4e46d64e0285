/*
 * Created by createTrackInfoErrorRunnable and holds only the activity. When run, it removes dialog
 * 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

final class Audioplayer_1587955942_298022412a_ErrorRunnable implements Runnable {
    final Audioplayer_1587955942_298022412a activity;   
    
    Audioplayer_1587955942_298022412a_ErrorRunnable(Audioplayer_1587955942_298022412a activity) {
        this.activity = activity;
    }
    
    /**
     * The failure path only dismisses dialog 3 and notifies the user. No trackInfo fields are
     * changed and no result dialog is shown.
     */
    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
