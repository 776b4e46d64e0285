package com.soltazo.anmsoun;

/**
 * Track-resolve callback bound to one item. Results are forwarded to the outer activity together
 * with that item.
 */
final class Audioplayer_1587955950_d7e9b874df$16 implements Fetcher.ResultCallback {

	Audioplayer_1587955950_d7e9b874df$16(Audioplayer_1587955950_d7e9b874df audioplayer_1587955950_d7e9b874df, AudioItem audioitem) {
		this$0 = audioplayer_1587955950_d7e9b874df;
		item = audioitem;
	}

	@Override
	public final void onResult(TrackResult result) {
		Audioplayer_1587955950_d7e9b874df.access$3300(this$0, item, result);
	}

	@Override
	public final void onError(String errorMsg, int status) {
		// Only statuses -3 and -1 record the message. Other errors are dropped.
		if(status == -3 || status == -1)
			this$0.lastErrorMessage = errorMsg;
	}

	final Audioplayer_1587955950_d7e9b874df this$0;
	final AudioItem item;
}
