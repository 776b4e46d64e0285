/*
 * One callback is made per fetched item, so onResult can pass handleTrackResult the exact item the
 * fetch was for. onError writes straight to the player's errorMessage field.
 */
package com.soltazo.anmsoun;

/**
 * Forwards a fetch result to the player together with the item it was requested for. An error with
 * a code other than -3 or -1 has no effect.
 */
final class Audioplayer_1587951493_d0079ef754_ResultCallback implements Fetcher.ResultCallback {

	private final AudioItem item;
	private final Audioplayer_1587951493_d0079ef754 audioplayer;
	
	Audioplayer_1587951493_d0079ef754_ResultCallback(Audioplayer_1587951493_d0079ef754 audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}
	
	@Override
	public final void onResult(TrackResult result) {
		this.audioplayer.handleTrackResult(item, result);
	}
	
	@Override
	public final void onError(String message, int code) {
		// Remember the message only for these two error codes.
		if (code == -3 || code == -1) {
			// A later matching error overwrites an earlier message, and nothing here clears it.
			this.audioplayer.errorMessage = message;
		}
	}
	
}
