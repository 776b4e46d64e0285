/*
 * Fetcher callback for one item. onResult forwards the result and the stored item through the
 * static onTrackResult. onError only writes trackErrorMessage and never changes dialogs or track
 * fields.
 */
package com.soltazo.anmsoun;

/**
 * Lookup callback that passes the result to the activity for this item.
 */
final class Audioplayer_1587984926_647978dddc_ResultCallback implements Fetcher.ResultCallback {
	
	Audioplayer_1587984926_647978dddc_ResultCallback(Audioplayer_1587984926_647978dddc audioplayer, AudioItem audioItem) {
		this.activity = audioplayer;
		this.item = audioItem;
	}

	@Override
	public void onResult(TrackResult result) {
		Audioplayer_1587984926_647978dddc.onTrackResult(activity, item, result);
	}

	@Override
	public void onError(String error, int code) {
		// Only codes -3 and -1 record the error message; other codes are dropped.
		if (code == -3 || code == -1) {
			// Overwrites any earlier message; nothing here clears it.
			activity.trackErrorMessage = error;
		}
	}
	
	final Audioplayer_1587984926_647978dddc activity;
	final AudioItem item;
}
