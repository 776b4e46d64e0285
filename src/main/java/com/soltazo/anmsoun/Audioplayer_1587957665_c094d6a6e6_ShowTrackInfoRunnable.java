/*
 * Opens dialog 2 for item when no TrackInfo is available, using only item's title and description.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587957665_c094d6a6e6_ShowTrackInfoRunnable implements Runnable {

	final Audioplayer_1587957665_c094d6a6e6 activity;
	private final AudioItem item;

	Audioplayer_1587957665_c094d6a6e6_ShowTrackInfoRunnable(Audioplayer_1587957665_c094d6a6e6 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		// The same as the info callback but with no info: every field except title and description
		// is cleared. updateControls runs here before trackInfoShown is set to true.
		activity.removeDialog(3);
		// Runs after dialog 3 is closed and before any field is written, the same as in the
		// track-info callback.
		activity.finishTrackInfoRequest();

		activity.updateControls();

		activity.infoTitle = item.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoYear = "";
		activity.infoComment = "";
		activity.infoDescription = item.description;

		// Runs after all six fields are set, so it applies the blanked values.
		activity.applyTrackInfo();

		activity.trackInfoShown = true;

		activity.showDialog(2);

	}
}
