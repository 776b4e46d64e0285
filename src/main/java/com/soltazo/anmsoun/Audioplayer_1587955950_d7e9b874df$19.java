package com.soltazo.anmsoun;

import android.widget.Toast;

/**
 * Failure path: closes dialog 3 and tells the user track info is unavailable.
 */
final class Audioplayer_1587955950_d7e9b874df$19 implements Runnable {

	Audioplayer_1587955950_d7e9b874df$19(Audioplayer_1587955950_d7e9b874df audioplayer_1587955950_d7e9b874df) {
		this$0 = audioplayer_1587955950_d7e9b874df;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		// Duration 1 is Toast.LENGTH_LONG.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}

	final Audioplayer_1587955950_d7e9b874df this$0;
}
