/*
 * When run, it drops dialog 3 on the activity it was built with and shows the
 * unable_to_get_track_info string as a long toast.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

final class Audioplayer_1587951504_d0f697a7f2_ErrorRunnable implements Runnable {
    final Audioplayer_1587951504_d0f697a7f2 activity;
    
    Audioplayer_1587951504_d0f697a7f2_ErrorRunnable(Audioplayer_1587951504_d0f697a7f2 _activity) {
        activity = _activity;
    }
    
    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
