/*
 * Callback that copies a TrackInfo result into the activity's track-info fields, with title and
 * path from the item, then removes dialog 3 and shows dialog 2.
 */
package com.soltazo.anmsoun;

final class AudioplayerActivity_TrackInfoCallbackImpl implements TrackInfoCallback {

	final AudioplayerActivity activity;
	final AudioItem item;

	AudioplayerActivity_TrackInfoCallbackImpl(AudioplayerActivity activity, AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		activity.removeDialog(3);
		AudioplayerActivity.resetTrackInfo(activity);
		activity.infoTitle = item.title;
		// A null trackinfo still shows the dialog, with artist, album and description blank.
		if (trackinfo != null) {
			activity.infoArtist = trackinfo.artist;
			activity.infoAlbum = trackinfo.album;
			// The year field is stored as the description.
			activity.infoDescription = trackinfo.year;
		} else {
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoDescription = "";
		}
		activity.infoComment = "";
		activity.infoPath = item.path;
		AudioplayerActivity.updateTrackInfo(activity);
		activity.trackInfoLoaded = true;
		// Runs after the fields are set and trackInfoLoaded is true, so the dialog is prepared
		// from the filled values.
		AudioplayerActivity.prepareTrackInfoDialog(activity);
		activity.showDialog(2);
	}
}
