/*
 * Ends a failed track info lookup on an AudioplayerActivity with a long toast; no other state of
 * the activity changes.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

final class TrackLookupErrorRunnable implements Runnable {
	private final AudioplayerActivity player;
	
	TrackLookupErrorRunnable(AudioplayerActivity player) {
		this.player = player;
	}
	
	@Override
	public final void run() {
		// Dialog 3 is removed and no dialog replaces it; only a long toast is shown.
		player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
	}
}
