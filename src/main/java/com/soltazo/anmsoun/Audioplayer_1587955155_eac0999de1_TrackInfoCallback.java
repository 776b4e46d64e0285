/*
 * Created for one AudioItem by createTrackInfoCallback. When the lookup delivers a TrackInfo or
 * null, it copies title and path from the item and artist, album and genre from the info into the
 * activity's dialog fields, then opens dialog 2.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587955155_eac0999de1_TrackInfoCallback implements TrackInfoCallback {
	final Audioplayer_1587955155_eac0999de1 activity;
	final AudioItem item;
	
	Audioplayer_1587955155_eac0999de1_TrackInfoCallback(Audioplayer_1587955155_eac0999de1 audioplayer, AudioItem audioItem) {
		activity = audioplayer;
		item = audioItem;
	}

	/**
	 * Dialog 3 is removed before dialog 2 is shown. The dialog fields are filled first so that
	 * dialog 2 uses this item's values.
	 */
	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		activity.removeDialog(3);
		Audioplayer_1587955155_eac0999de1.resetTrackInfo(activity);
		activity.dialogTitle = item.title;
		// Null info gives empty strings, so no values from the previous track remain.
		if (trackinfo != null) {
			activity.dialogArtist = trackinfo.artist;
			activity.dialogAlbum = trackinfo.album;
			activity.dialogGenre = trackinfo.genre;
		} else {
			activity.dialogArtist = "";
			activity.dialogAlbum = "";
			activity.dialogGenre = "";
		}
		// Notes are cleared on every call, because TrackInfo is never read for them.
		activity.dialogNotes = "";
		activity.dialogPath = item.path;
		Audioplayer_1587955155_eac0999de1.updateTrackInfo(activity);
		activity.trackInfoShown = true;
		// Here prepareTrackInfoDialog runs only after the fields are filled and trackInfoShown is
		// set, which is the reverse of the no-info runnable.
		Audioplayer_1587955155_eac0999de1.prepareTrackInfoDialog(activity);
		activity.showDialog(2);
	}
}
