/*
 * Runs on the track-info failure path of the Audioplayer_1587955945_8076014287 screen: it closes
 * dialog 3 and shows a long toast, and leaves every stored track field as it was.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

final class Audioplayer_1587955945_8076014287_ErrorRunnable implements Runnable {
	final Audioplayer_1587955945_8076014287 activity;

	Audioplayer_1587955945_8076014287_ErrorRunnable(Audioplayer_1587955945_8076014287 activity) {
		this.activity = activity;
	}
	@Override
	public final void run() {
		// Removes dialog 3 and shows only a toast. No activity fields change here.
		activity.removeDialog(3);
		Toast.makeText(activity,
					   R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
