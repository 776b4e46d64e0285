/*
 * Connects a Fetcher lookup to the activity. onResult forwards through the static onTrackResult
 * with the stored item. onError writes only lookupErrorMessage and never the info fields or
 * dialogs.
 */
package com.soltazo.anmsoun;

	/**
	 * Lookup callback for one item. Results go to the activity together with that item.
	 */
	final class Audioplayer_1587984534_b3912d96a8_ResultCallback implements Fetcher.ResultCallback {
		final Audioplayer_1587984534_b3912d96a8 activity;
		final AudioItem	item;

		Audioplayer_1587984534_b3912d96a8_ResultCallback(Audioplayer_1587984534_b3912d96a8 activity, AudioItem item)
		{
			this.activity = activity;
			this.item = item;
		}

		@Override
		public final void onResult(TrackResult trackresult)
		{
			Audioplayer_1587984534_b3912d96a8.onTrackResult(activity, item, trackresult);
		}

		@Override
		public final void onError(String s, int i)
		{
			// Only status codes -3 and -1 keep the message. Other codes are ignored.
			if (i == -3 || i == -1)
			{
				// A later matching error overwrites an earlier message; nothing here clears it.
				activity.lookupErrorMessage = s;
			}
		}
	}
