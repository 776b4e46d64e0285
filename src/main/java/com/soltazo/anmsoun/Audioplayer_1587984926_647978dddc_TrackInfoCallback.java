/*
 * Handles track info arriving for one item. After closing dialog 3 and resetting, it takes title,
 * artist and album from the info, or empty strings when the info is null. The file name and item
 * title come from the item, and trackComment is always blank. It then redraws, sets trackInfoReady
 * and prepares and shows the dialog.
 */
package com.soltazo.anmsoun;

/**
 * Fills the activity's track fields from the lookup and then shows dialog 2.
 */
final class Audioplayer_1587984926_647978dddc_TrackInfoCallback implements TrackInfoCallback {
	Audioplayer_1587984926_647978dddc_TrackInfoCallback(Audioplayer_1587984926_647978dddc audioplayer, AudioItem audioItem) {
		this.activity = audioplayer;
		this.item = audioItem;
	}

	@Override
	public void onTrackInfo(TrackInfo info) {
		// Dialog 3 is removed before dialog 2 is shown, so only one of them is visible.
		activity.removeDialog(3);
		Audioplayer_1587984926_647978dddc.resetTrackInfo(activity);
		activity.trackFile = item.fileName;
		if (info != null) {
			activity.trackTitle = info.title;
			activity.trackArtist = info.artist;
			activity.trackAlbum = info.album;
		} else {
			activity.trackTitle = "";
			activity.trackArtist = "";
			activity.trackAlbum = "";
		}
		activity.trackComment = "";
		activity.itemTitle = item.title;
		Audioplayer_1587984926_647978dddc.updateTrackInfo(activity);
		activity.trackInfoReady = true;
		// Runs after the fields and the flag are set, the reverse of the order in
		// ShowTrackInfoRunnable.
		Audioplayer_1587984926_647978dddc.prepareTrackInfoDialog(activity);
		// All fields are set before showDialog(2), so the dialog is built with this item's values.
		activity.showDialog(2);
	}
	
	final AudioItem item;
	final Audioplayer_1587984926_647978dddc activity;
}
