/*
 * Runnable that removes dialog 3 and shows a long toast reporting that track info could not be
 * fetched.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

final class AudioplayerActivity_TrackInfoErrorRunnable implements Runnable {

	final AudioplayerActivity activity;

	AudioplayerActivity_TrackInfoErrorRunnable(AudioplayerActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
