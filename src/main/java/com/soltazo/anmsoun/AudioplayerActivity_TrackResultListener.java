/*
 * Fetcher callback bound to one activity and item: a result goes to
 * AudioplayerActivity.onTrackResult with that item, and an error only records its message.
 */
package com.soltazo.anmsoun;

final class AudioplayerActivity_TrackResultListener implements Fetcher.ResultCallback {

	final AudioplayerActivity activity;
	final AudioItem item;

	AudioplayerActivity_TrackResultListener(AudioplayerActivity activity, AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResult(TrackResult trackresult) {
		AudioplayerActivity.onTrackResult(activity, item, trackresult);
	}

	@Override
	public final void onError(String message, int code) {
		// Only codes -3 and -1 store the message; any other code leaves trackInfoError unchanged.
		if (code == -3 || code == -1) {
			activity.trackInfoError = message;
		}
	}
}
