package com.soltazo.anmsoun;

import android.widget.Toast;

final class Audioplayer_1587957665_c094d6a6e6$19 implements Runnable {

	final Audioplayer_1587957665_c094d6a6e6 this$0;

	Audioplayer_1587957665_c094d6a6e6$19(Audioplayer_1587957665_c094d6a6e6 this$0) {
		this.this$0 = this$0;
	}

	@Override
	public final void run() {
		// Only removes dialog 3 and shows a long toast; the info fields and trackInfoShown are
		// left untouched.
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
