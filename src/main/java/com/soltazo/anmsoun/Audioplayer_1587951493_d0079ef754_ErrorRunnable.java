/*
 * Built by the player's createTrackInfoErrorRunnable. It keeps that player so run can act on its
 * dialogs and use it as the toast's context.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

final class Audioplayer_1587951493_d0079ef754_ErrorRunnable implements Runnable {

	private final Audioplayer_1587951493_d0079ef754 audioplayer;
	
	Audioplayer_1587951493_d0079ef754_ErrorRunnable(Audioplayer_1587951493_d0079ef754 audioplayer) {
		this.audioplayer = audioplayer;
	}

	@Override
	public final void run() {
		// Dismisses dialog 3 and shows a long toast in place of the info dialog.
		this.audioplayer.removeDialog(3);
		Toast.makeText(this.audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
