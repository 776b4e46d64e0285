/*
 * Removes dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {
	final Audioplayer_1587956643_6fedcde6a6 owner;

	UnableToGetInfoRunnable(final Audioplayer_1587956643_6fedcde6a6 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.removeDialog(3);
		// The owner serves as the Context for the toast.
		Toast.makeText(this.owner
    			, R.string.unable_to_get_track_info
    			, Toast.LENGTH_LONG).show();
	}

}
