/*
 * Forwards fetch outcomes for one item to the owning activity. Results go to the static
 * onTrackResult together with the item, while errors only record their message, and only for codes
 * -3 and -1.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587958238_feb86026c0_ResultCallback implements Fetcher.ResultCallback {
	final Audioplayer_1587958238_feb86026c0 owner;
	final AudioItem audioItem;

	Audioplayer_1587958238_feb86026c0_ResultCallback(Audioplayer_1587958238_feb86026c0 owner,
			AudioItem audioItem) {
		this.owner = owner;
		this.audioItem = audioItem;
	}

	@Override
	public final void onResult(TrackResult trackResult) {
		Audioplayer_1587958238_feb86026c0.onTrackResult(this.owner, this.audioItem, trackResult);
	}

	@Override
	public final void onError(String logMsg, int errorCode) {
		if (errorCode == -3 || errorCode == -1) {
			owner.errorMessage = logMsg;
		}
	}
}
