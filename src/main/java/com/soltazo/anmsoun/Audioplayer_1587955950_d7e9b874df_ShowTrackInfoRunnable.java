/*
 * Runs the no-track-info path for Audioplayer_1587955950_d7e9b874df. It closes dialog 3, resets
 * and prepares the info dialog, and fills the shared info fields from item alone. It then applies
 * them, raises infoReady and shows dialog 2.
 */
package com.soltazo.anmsoun;

/**
 * Fallback that shows dialog 2 with only the item's title and description.
 */
final class Audioplayer_1587955950_d7e9b874df_ShowTrackInfoRunnable implements Runnable {

	Audioplayer_1587955950_d7e9b874df_ShowTrackInfoRunnable(Audioplayer_1587955950_d7e9b874df audioplayer, AudioItem audioItem) {
		activity = audioplayer;
		item = audioItem;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audioplayer_1587955950_d7e9b874df.resetTrackInfo(activity);
		// prepareTrackInfoDialog runs here before the fields are filled and before infoReady is
		// set, while the track-info callback calls it after both.
		Audioplayer_1587955950_d7e9b874df.prepareTrackInfoDialog(activity);
		// Artist, album, year and comment are cleared so values from an earlier track are not
		// shown.
		activity.infoTitle = item.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoYear = "";
		activity.infoComment = "";
		activity.infoDescription = item.description;
		Audioplayer_1587955950_d7e9b874df.updateTrackInfo(activity);
		activity.infoReady = true;
		activity.showDialog(2);
	}

	final Audioplayer_1587955950_d7e9b874df activity;
	final AudioItem item;
}
