/*
 * Runs when track info cannot be fetched for Audioplayer_1587957665_c094d6a6e6, replacing the
 * track-info dialog with a long toast of R.string.unable_to_get_track_info.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

final class Audioplayer_1587957665_c094d6a6e6_ErrorRunnable implements Runnable {

	final Audioplayer_1587957665_c094d6a6e6 activity;

	Audioplayer_1587957665_c094d6a6e6_ErrorRunnable(Audioplayer_1587957665_c094d6a6e6 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Only removes dialog 3 and shows a long toast; the info fields and trackInfoShown are
		// left untouched.
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
