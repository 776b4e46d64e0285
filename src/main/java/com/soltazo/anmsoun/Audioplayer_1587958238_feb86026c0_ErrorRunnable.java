/*
 * Runnable for a failed track-info lookup: it closes dialog 3 on the owning activity and shows a
 * long toast with the unable_to_get_track_info message.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

final class Audioplayer_1587958238_feb86026c0_ErrorRunnable implements Runnable {
	final Audioplayer_1587958238_feb86026c0 owner;

	Audioplayer_1587958238_feb86026c0_ErrorRunnable(Audioplayer_1587958238_feb86026c0 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		// Dialog 3 is removed first so the toast shows alone.
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
