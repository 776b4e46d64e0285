/*
 * Runs when no track info is available for an item. It closes dialog 3, resets the track info,
 * prepares the dialog and fills the fields from the item alone. It then redraws through
 * updateTrackInfo, sets trackInfoReady and shows dialog 2.
 */
package com.soltazo.anmsoun;

/**
 * Same result as a null TrackInfo in the track-info callback: title, artist, album and comment are
 * empty, and the file and item title come from the item.
 */
final class Audioplayer_1587984926_647978dddc_ShowTrackInfoRunnable implements Runnable {
	Audioplayer_1587984926_647978dddc_ShowTrackInfoRunnable(Audioplayer_1587984926_647978dddc audioplayer, AudioItem audioItem) {
		this.activity = audioplayer;
		this.item = audioItem;
	}

	public final void run() {
		activity.removeDialog(3);
		Audioplayer_1587984926_647978dddc.resetTrackInfo(activity);
		// Unlike the track-info callback, this runs before the fields are set and before
		// trackInfoReady.
		Audioplayer_1587984926_647978dddc.prepareTrackInfoDialog(activity);
		// trackFile takes item.fileName while trackTitle stays empty; the item's title goes to
		// itemTitle instead.
		activity.trackFile = item.fileName;
		activity.trackTitle = "";
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackComment = "";
		activity.itemTitle = item.title;
		Audioplayer_1587984926_647978dddc.updateTrackInfo(activity);
		activity.trackInfoReady = true;
		activity.showDialog(2);
	}
	final Audioplayer_1587984926_647978dddc activity;
	final AudioItem item;
}
