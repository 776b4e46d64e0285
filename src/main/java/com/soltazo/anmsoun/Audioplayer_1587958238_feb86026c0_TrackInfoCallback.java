/*
 * Callback that fills the activity's track-info fields from fetched metadata and opens dialog 2.
 * Title and path always come from the item and the comment is always blanked; a null TrackInfo
 * leaves artist, album and genre empty.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587958238_feb86026c0_TrackInfoCallback implements TrackInfoCallback {
	final Audioplayer_1587958238_feb86026c0 owner;
	final AudioItem audioItem;

	Audioplayer_1587958238_feb86026c0_TrackInfoCallback(Audioplayer_1587958238_feb86026c0 owner,
			AudioItem audioItem) {
		this.owner = owner;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
		Audioplayer_1587958238_feb86026c0.resetTrackInfo(this.owner);
		owner.trackInfoTitle = audioItem.title;
		if (trackInfo != null) {
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoGenre = trackInfo.genre;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoGenre = "";
		}

		owner.trackInfoComment = "";
		owner.trackInfoUrl = audioItem.path;
		Audioplayer_1587958238_feb86026c0.updateTrackInfo(owner);
		owner.trackInfoShown = true;
		// The dialog is prepared after the fields are filled, the reverse of the no-info runnable.
		Audioplayer_1587958238_feb86026c0.prepareTrackInfoDialog(owner);
		owner.showDialog(2);
	}
}
