package com.soltazo.anmsoun;

final class Audioplayer_1587957665_c094d6a6e6$16 implements Fetcher.ResultCallback {
	final Audioplayer_1587957665_c094d6a6e6 this$0;
	private final AudioItem item;

	Audioplayer_1587957665_c094d6a6e6$16(Audioplayer_1587957665_c094d6a6e6 this$0, AudioItem item) {
		this.this$0 = this$0;
		this.item = item;
	}

	@Override
	public final void onResult(TrackResult result) {
		this$0.handleTrackResult(item, result);
	}

	@Override
	public final void onError(String error, int idx) {
		// Only error indexes -3 and -1 record the message; any other index is ignored.
		if (idx == -3 || idx == -1) {
			this$0.trackInfoError = error;
		}
	}

}
