/*
 * Ends a track-info lookup that failed. Unlike the no-info and track-info paths, it leaves every
 * info field and infoDialogPending as they were.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

	/**
	 * Closes dialog 3 and shows a long toast. No info dialog is shown.
	 */
	final class Audioplayer_1587984534_b3912d96a8_ErrorRunnable
		implements Runnable
	{

		final Audioplayer_1587984534_b3912d96a8 activity;

		Audioplayer_1587984534_b3912d96a8_ErrorRunnable(Audioplayer_1587984534_b3912d96a8 activity)
		{
			this.activity = activity;
		}

		@Override
		public final void run()
		{
			activity.removeDialog(3);
			Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}
