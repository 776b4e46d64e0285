/*
 * Fills the info fields of Audioplayer_1587957665_c094d6a6e6 from item and the fetched TrackInfo,
 * applies them and opens dialog 2.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587957665_c094d6a6e6_TrackInfoCallback implements TrackInfoCallback {
	final Audioplayer_1587957665_c094d6a6e6 activity;
	private final AudioItem item;

	Audioplayer_1587957665_c094d6a6e6_TrackInfoCallback(Audioplayer_1587957665_c094d6a6e6 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Dialog 3 is removed and the request is finished before the fields are filled. A null
		// info gives empty strings, and the comment is always cleared.
		activity.removeDialog(3);
		activity.finishTrackInfoRequest();

		// Title always comes from item, not from info, even when info is non-null.
		activity.infoTitle = item.title;

		if (info != null) {
			activity.infoArtist = info.artist;
			activity.infoAlbum = info.album;
			activity.infoYear = info.year;
		} else {
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoYear = "";
		}
		activity.infoComment = "";
		activity.infoDescription = item.description;

		// All fields are set and applied before showDialog(2) is called.
		activity.applyTrackInfo();

		activity.trackInfoShown = true;
		// updateControls runs after trackInfoShown is true, unlike the no-info runnable, where it
		// runs before any field is set.
		activity.updateControls();

		activity.showDialog(2);
	}
}
