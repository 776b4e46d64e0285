package com.soltazo.anmsoun;

import android.widget.Toast;

	/**
	 * Closes dialog 3 and shows a long toast. No info dialog is shown.
	 */
	final class Audioplayer_1587984534_b3912d96a8$19
		implements Runnable
	{

		final Audioplayer_1587984534_b3912d96a8 this$0;

		Audioplayer_1587984534_b3912d96a8$19(Audioplayer_1587984534_b3912d96a8 activity)
		{
			this$0 = activity;
		}

		@Override
		public final void run()
		{
			this$0.removeDialog(3);
			Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}
