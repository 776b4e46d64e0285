/*
 * Connects a fetch to Audioplayer_1587955950_d7e9b874df. Each instance is made by the activity's
 * createResultCallback for one AudioItem. Its two callbacks either hand a result to the static
 * onTrackResult or may store an error text in lastErrorMessage.
 */
package com.soltazo.anmsoun;

/**
 * Fetch callback bound to one item. Results are forwarded to the activity together
 * with that item.
 */
final class Audioplayer_1587955950_d7e9b874df_ResultCallback implements Fetcher.ResultCallback {

	Audioplayer_1587955950_d7e9b874df_ResultCallback(Audioplayer_1587955950_d7e9b874df audioplayer, AudioItem audioItem) {
		activity = audioplayer;
		item = audioItem;
	}

	@Override
	public final void onResult(TrackResult result) {
		Audioplayer_1587955950_d7e9b874df.onTrackResult(activity, item, result);
	}

	@Override
	public final void onError(String errorMsg, int status) {
		// Only statuses -3 and -1 record the message. Other errors are dropped.
		if(status == -3 || status == -1)
			activity.lastErrorMessage = errorMsg;
	}

	final Audioplayer_1587955950_d7e9b874df activity;
	final AudioItem item;
}
