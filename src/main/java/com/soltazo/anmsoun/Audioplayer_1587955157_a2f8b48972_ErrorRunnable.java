/*
 * Built by createTrackInfoErrorRunnable and holds only the activity. It holds no AudioItem, and on
 * this path none of the info fields or showingInfo are touched.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

/**
 * Removes dialog 3 and reports that the track info could not be obtained.
 */
final class Audioplayer_1587955157_a2f8b48972_ErrorRunnable implements Runnable {
	final Audioplayer_1587955157_a2f8b48972 outer;
						
	Audioplayer_1587955157_a2f8b48972_ErrorRunnable(Audioplayer_1587955157_a2f8b48972 outer) {
		this.outer = outer;
	}
				
	@Override
	public final void run() {
    	outer.removeDialog(3);
        // Toast needs a thread with a Looper, so run this on the main thread.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   	}
}
