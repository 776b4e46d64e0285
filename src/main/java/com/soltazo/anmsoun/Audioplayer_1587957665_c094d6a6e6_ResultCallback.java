/*
 * Bound to one activity and item. Fetch results go straight to the activity's handleTrackResult
 * with that item, and some error messages are stored in trackInfoError.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587957665_c094d6a6e6_ResultCallback implements Fetcher.ResultCallback {
	final Audioplayer_1587957665_c094d6a6e6 activity;
	private final AudioItem item;

	Audioplayer_1587957665_c094d6a6e6_ResultCallback(Audioplayer_1587957665_c094d6a6e6 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResult(TrackResult result) {
		activity.handleTrackResult(item, result);
	}

	@Override
	public final void onError(String error, int code) {
		// Only error codes -3 and -1 record the message; any other code is ignored.
		if (code == -3 || code == -1) {
			// The newest qualifying message replaces the older one.
			activity.trackInfoError = error;
		}
	}

}
