/*
 * Runnable for a failed track info lookup on any AudioplayerActivity; it leaves the activity's
 * track fields as they were.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

/* package */ final class ItemErrorRunnable implements Runnable {
    /**
     * Used both to remove the dialog and as the toast's context.
     */
    final AudioplayerActivity activity;

    /* package */ ItemErrorRunnable(AudioplayerActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        // Dialog 3 is the loading dialog.
        this.activity.removeDialog(3);
        // Only the loading dialog is removed. Dialog 2 is not shown on this path.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
