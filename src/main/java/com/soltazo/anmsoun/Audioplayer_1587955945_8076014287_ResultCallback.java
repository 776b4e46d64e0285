/*
 * Fetch callback bound to one activity and one AudioItem. Results go to the activity's static
 * handleTrackResult together with that item, and an error can at most store its message on the
 * activity.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587955945_8076014287_ResultCallback implements Fetcher.ResultCallback {
	final Audioplayer_1587955945_8076014287 activity;
	final AudioItem item;

	Audioplayer_1587955945_8076014287_ResultCallback(Audioplayer_1587955945_8076014287 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void onError(String message, int errorCode) {
		// Only codes -3 and -1 record the message on the activity. Any other code leaves
		// fetchErrorMessage unchanged.
		if (errorCode == -3 || errorCode == -1) activity.fetchErrorMessage = message;
	}
	@Override
	public final void onResult(TrackResult result) {Audioplayer_1587955945_8076014287.handleTrackResult(activity, item, result);}
}
