/*
 * Forwards each fetch result for item to the static onTrackResult of
 * Audioplayer_1587958231_a8ed7bc673, and stores the message of two failure reasons in
 * lastFetchError.
 */
package com.soltazo.anmsoun;

/**
 * Result callback for a fetch of item; results are passed on to outer.
 */
final class Audioplayer_1587958231_a8ed7bc673_ResultCallback implements Fetcher.ResultCallback {

	final AudioItem item;

	Audioplayer_1587958231_a8ed7bc673_ResultCallback(Audioplayer_1587958231_a8ed7bc673 activity, AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}


	@Override
	public void onResult(TrackResult result) {
		// Each result is tied to the item given at construction, since item is final.
		Audioplayer_1587958231_a8ed7bc673.onTrackResult(outer, item, result);
	}

	/**
	 * keeps the value of a fetch that ended with reason -3 or -1
	 */
	@Override
	public void onError(String value, int reason) {
		// Only reasons -3 and -1 keep the value; the latest one replaces any earlier value.
		if (reason == -3 || reason == -1) {
			outer.lastFetchError = value;
		}
	}

	final Audioplayer_1587958231_a8ed7bc673 outer;
}
