/*
 * Holds only the activity passed to its constructor. Running it changes none of that activity's
 * fields, and the toast stays up for Toast.LENGTH_LONG.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

/**
 * Failure path: closes dialog 3 and tells the user track info is unavailable.
 */
final class Audioplayer_1587955950_d7e9b874df_ErrorRunnable implements Runnable {

	Audioplayer_1587955950_d7e9b874df_ErrorRunnable(Audioplayer_1587955950_d7e9b874df audioplayer) {
		activity = audioplayer;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Audioplayer_1587955950_d7e9b874df activity;
}
