/*
 * Receives the fetched TrackInfo for one AudioItem, copies it into the shared info fields of
 * Audioplayer_1587955950_d7e9b874df, then shows dialog 2. Title and description always come from
 * item. Only artist, album and year come from the TrackInfo, and the comment is always blank.
 */
package com.soltazo.anmsoun;

/**
 * Track-info callback that fills the activity's info fields and opens dialog 2.
 */
final class Audioplayer_1587955950_d7e9b874df_TrackInfoCallback implements TrackInfoCallback {

	Audioplayer_1587955950_d7e9b874df_TrackInfoCallback(Audioplayer_1587955950_d7e9b874df audioplayer, AudioItem audioItem) {
		activity = audioplayer;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 is closed first, so it goes away whether or not trackInfo is null.
		activity.removeDialog(3);
		Audioplayer_1587955950_d7e9b874df.resetTrackInfo(activity);
		activity.infoTitle = item.title;
		// Without track info, artist, album and year become empty strings rather than null.
		if(trackInfo != null) {
			activity.infoArtist = trackInfo.artist;
			activity.infoAlbum = trackInfo.album;
			activity.infoYear = trackInfo.year;
		} else {
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoYear = "";
		}
		activity.infoComment = "";
		activity.infoDescription = item.description;
		Audioplayer_1587955950_d7e9b874df.updateTrackInfo(activity);
		// All fields are set before infoReady and before showDialog(2), so the dialog reads
		// complete values.
		activity.infoReady = true;
		Audioplayer_1587955950_d7e9b874df.prepareTrackInfoDialog(activity);
		activity.showDialog(2);
	}

	final Audioplayer_1587955950_d7e9b874df activity;
	final AudioItem item;
}
