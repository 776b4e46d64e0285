/*
 * Passes fetch results for one audio item to the owner's static handler. Error messages are
 * recorded only for status codes -3 and -1.
 */
package com.soltazo.anmsoun;

final class ItemResultCallback implements Fetcher.ResultCallback {
	final Audioplayer_1587956643_6fedcde6a6 owner;
	final AudioItem item;
	
	ItemResultCallback(final Audioplayer_1587956643_6fedcde6a6 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onResult(final TrackResult trackResult) {
		Audioplayer_1587956643_6fedcde6a6.onTrackResult(this.owner, this.item, trackResult);
	}

	@Override
	public final void onError(final String errorMessage, final int statusCode) {
		// Any other status code leaves trackErrorMessage unchanged.
		if (statusCode == -3 || statusCode == -1) {
			this.owner.trackErrorMessage = errorMessage;
		}
	}
}
