/*
 * Leaves trackInfoReady and every track field unchanged, so after a failure the fields still hold
 * whatever the last lookup wrote.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

/**
 * Runs when track info cannot be retrieved: it removes dialog 3 and shows a long toast.
 */
final class Audioplayer_1587984926_647978dddc_ErrorRunnable implements Runnable {
	
	Audioplayer_1587984926_647978dddc_ErrorRunnable(Audioplayer_1587984926_647978dddc audioplayer) {
		this.activity = audioplayer;
	}

	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	final Audioplayer_1587984926_647978dddc activity;
}
