/*
 * Built for one AudioItem by createResultCallback. outer and item are set in the constructor, and
 * this class never reassigns them.
 */
package com.soltazo.anmsoun;

/**
 * Forwards a fetch result to the activity for display with the item it was requested for.
 */
final class Audioplayer_1587955735_61c5f45516_ResultCallback implements Fetcher.ResultCallback {
	@Override
	public final void onResult(TrackResult result) {
		// Goes through the activity's displayTrackInfo wrapper, passing the captured item along
		// with the result.
		outer.displayTrackInfo(item, result);
	}
	@Override
	public final void onError(String message, int code) {
		// Only codes -3 and -1 record the message. Other codes leave mErrorMessage
		// unchanged.
		if (code == -3
				|| code == -1)
			outer.mErrorMessage = message;
	}
	Audioplayer_1587955735_61c5f45516_ResultCallback(final Audioplayer_1587955735_61c5f45516 activity, final AudioItem audioItem) {
		outer = activity;
	item=audioItem;
	}
	Audioplayer_1587955735_61c5f45516 outer;
	AudioItem item;
}
