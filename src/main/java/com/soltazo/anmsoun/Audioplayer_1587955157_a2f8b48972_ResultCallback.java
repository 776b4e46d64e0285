/*
 * Created for one AudioItem by createResultCallback. Both references are final.
 */
package com.soltazo.anmsoun;

/**
 * Forwards the fetcher's results for one item to the activity.
 */
final class Audioplayer_1587955157_a2f8b48972_ResultCallback implements Fetcher.ResultCallback {
	final Audioplayer_1587955157_a2f8b48972 outer;
	final AudioItem item;
	
	Audioplayer_1587955157_a2f8b48972_ResultCallback(Audioplayer_1587955157_a2f8b48972 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
			
	@Override
	public final void onResult(TrackResult res) {
		// The item captured at construction goes to the static onTrackResult together with the
		// result.
		Audioplayer_1587955157_a2f8b48972.onTrackResult(outer, item, res);
	}
	
	/**
	 * A -3 or -1 replaces any earlier errorMessage. For example, code -2 leaves it as it was.
	 */
	@Override
	public final void onError(String message, int code) {
		// Only codes -3 and -1 update errorMessage. All other codes are ignored.
		if (code == -3 || code == -1) {
			outer.errorMessage = message;
		}
	}
}
