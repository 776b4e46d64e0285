/*
 * Runnable that shows track info without fetched metadata. After closing dialog 3 and preparing
 * the dialog, it keeps only the item's title and path, blanks the other four fields, flags the
 * info as shown and opens dialog 2.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587958238_feb86026c0_ShowTrackInfoRunnable implements Runnable {
	final Audioplayer_1587958238_feb86026c0 owner;
	final AudioItem audioItem;

	Audioplayer_1587958238_feb86026c0_ShowTrackInfoRunnable(Audioplayer_1587958238_feb86026c0 owner,
			AudioItem audioItem) {
		this.owner = owner;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Audioplayer_1587958238_feb86026c0.resetTrackInfo(owner);
		Audioplayer_1587958238_feb86026c0.prepareTrackInfoDialog(owner);
		owner.trackInfoTitle = audioItem.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoGenre = "";
		owner.trackInfoComment = "";
		owner.trackInfoUrl = audioItem.path;
		Audioplayer_1587958238_feb86026c0.updateTrackInfo(owner);
		owner.trackInfoShown = true;
		owner.showDialog(2);
	}
}
