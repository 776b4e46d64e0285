/*
 * Takes the looked-up TrackInfo for one AudioItem and copies it into the activity. Title and path
 * come from the item, and artist, album and year come from the info, or are blank when it is null.
 * The info text is then rebuilt and dialog 2 is shown.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587955945_8076014287_TrackInfoCallback implements TrackInfoCallback {
	final Audioplayer_1587955945_8076014287 activity;
	final AudioItem item;

	Audioplayer_1587955945_8076014287_TrackInfoCallback(Audioplayer_1587955945_8076014287 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Dialog 3 is removed before dialog 2 is shown at the end.
		activity.removeDialog(3);
		// finishTrackLookup runs right after dialog 3 closes and before any field is written, the
		// same order the no-info runnable uses.
		Audioplayer_1587955945_8076014287.finishTrackLookup(activity);
		activity.audioItemTitle = item.title;
		if (info != null) {
			activity.audioArtist = info.artist;
			activity.audioAlbum = info.album;
			activity.audioYear = info.year;
		} else {
			// Without track info the fields are blanked, so no values from a previous item remain.
			activity.audioArtist = "";
			activity.audioAlbum = "";
			activity.audioYear = "";
		}
		// Genre is cleared on both paths.
		activity.audioGenre = "";
		activity.audioPath = item.path;
		Audioplayer_1587955945_8076014287.buildInfoText(activity);
		// The flag is set and dialog 2 removed before showDialog(2).
		activity.audioInfoShown = true;
		Audioplayer_1587955945_8076014287.removeInfoDialog(activity);
		activity.showDialog(2);
	}
}
