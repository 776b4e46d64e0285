/*
 * Fills the owner's track-info fields from fetched info for one item, then shows dialog 2 after
 * removing dialog 3.
 */
package com.soltazo.anmsoun;

final class ItemTrackInfoCallback implements TrackInfoCallback {
	final Audioplayer_1587956643_6fedcde6a6 owner;
	final AudioItem item;
	
	ItemTrackInfoCallback(final Audioplayer_1587956643_6fedcde6a6 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		this.owner.removeDialog(3);
		Audioplayer_1587956643_6fedcde6a6.resetTrackInfo(this.owner);
		this.owner.infoTitle = this.item.title;
		// With null info, artist, album and year are blank, and title and path still come from the
		// item.
		if (trackInfo != null) {
			owner.infoArtist = trackInfo.artist;
			owner.infoAlbum = trackInfo.album;
			owner.infoYear = trackInfo.year;
		} else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoYear = "";
		}
		owner.infoComment = "";
		owner.infoLocation = this.item.path;
		Audioplayer_1587956643_6fedcde6a6.updateTrackInfo(owner);
		owner.showTrackInfo = true;
		// Unlike ItemRunnable, this prepares the dialog after the fields are set and updated.
		Audioplayer_1587956643_6fedcde6a6.prepareTrackInfoDialog(owner);
		this.owner.showDialog(2);
	}
}
