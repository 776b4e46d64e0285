package com.soltazo.anmsoun;

	/**
	 * Lookup callback for one item. Results go to the activity together with that item.
	 */
	final class Audioplayer_1587984534_b3912d96a8$16 implements Fetcher.ResultCallback {
		final Audioplayer_1587984534_b3912d96a8 this$0;
		final AudioItem	val$item;

		Audioplayer_1587984534_b3912d96a8$16(Audioplayer_1587984534_b3912d96a8 activity, AudioItem item)
		{
			this$0 = activity;
			val$item = item;
		}

		@Override
		public final void onResult(TrackResult trackresult)
		{
			Audioplayer_1587984534_b3912d96a8.access$3300(this$0, val$item, trackresult);
		}

		@Override
		public final void onError(String s, int i)
		{
			// Only status codes -3 and -1 keep the message. Other codes are ignored.
			if (i == -3 || i == -1)
			{
				this$0.lookupErrorMessage = s;
			}
		}
	}
