package com.soltazo.anmsoun;

import android.widget.Toast;

/**
 * Failure path: closes dialog 3 and tells the user track info is unavailable.
 */
final class Audioplayer_1587955950_d7e9b874df_ErrorRunnable implements Runnable {

	Audioplayer_1587955950_d7e9b874df_ErrorRunnable(Audioplayer_1587955950_d7e9b874df audioplayer_1587955950_d7e9b874df) {
		activity = audioplayer_1587955950_d7e9b874df;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		// Duration 1 is Toast.LENGTH_LONG.
		Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
	}

	final Audioplayer_1587955950_d7e9b874df activity;
}
