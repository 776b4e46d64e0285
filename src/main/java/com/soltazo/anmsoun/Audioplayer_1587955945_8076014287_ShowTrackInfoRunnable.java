/*
 * Fills the activity's track fields from the AudioItem alone, without any fetched metadata. It
 * then builds the info text, sets the shown flag and opens dialog 2.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587955945_8076014287_ShowTrackInfoRunnable implements Runnable {
	final Audioplayer_1587955945_8076014287 activity;
	final AudioItem item;

	Audioplayer_1587955945_8076014287_ShowTrackInfoRunnable(Audioplayer_1587955945_8076014287 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void run() {
		// Same result as the track-info callback with no info: every metadata field except title
		// and path is blank.
		activity.removeDialog(3);
		Audioplayer_1587955945_8076014287.finishTrackLookup(activity);
		// The info dialog is removed here before the fields are filled, while the track-info
		// callback removes it only after building the text; both remove it before showDialog(2).
		Audioplayer_1587955945_8076014287.removeInfoDialog(activity);
		activity.audioItemTitle = item.title;
		activity.audioArtist = "";
		activity.audioAlbum = "";
		activity.audioYear = "";
		activity.audioGenre = "";
		activity.audioPath = item.path;
		Audioplayer_1587955945_8076014287.buildInfoText(activity);
		activity.audioInfoShown = true;
		activity.showDialog(2);
	}
}
