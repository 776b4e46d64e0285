/*
 * Runnable that removes dialog 3 from the held activity, then shows the unable_to_get_track_info
 * string there as a long toast.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

final class TrackInfoFailureNotifier implements Runnable {
	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();
	}
	TrackInfoFailureNotifier(final Audioplayer_1587955735_61c5f45516 activity) {
		outer = activity;
	}
	Audioplayer_1587955735_61c5f45516 outer;
}
