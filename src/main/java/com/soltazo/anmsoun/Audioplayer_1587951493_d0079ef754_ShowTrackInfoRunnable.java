/*
 * Used when no track info is available for an item. It ends the pending request, fills the
 * player's info fields with empty tags and shows dialog 2.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587951493_d0079ef754_ShowTrackInfoRunnable implements Runnable {

	private final AudioItem item;
	private final Audioplayer_1587951493_d0079ef754 audioplayer;
	
	Audioplayer_1587951493_d0079ef754_ShowTrackInfoRunnable(Audioplayer_1587951493_d0079ef754 audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void run() {
		// Shows the info dialog with only the title and path. Unlike the TrackInfo callback, it
		// calls prepareTrackInfoDialog before setting the fields.
		this.audioplayer.removeDialog(3);
		this.audioplayer.finishTrackInfoRequest();
		this.audioplayer.prepareTrackInfoDialog();
		this.audioplayer.infoTitle = item.title;
		this.audioplayer.infoArtist = "";
		this.audioplayer.infoAlbum = "";
		this.audioplayer.infoGenre = "";
		this.audioplayer.infoComment = "";
		this.audioplayer.infoPath = item.path;
		// This runs once all six fields hold this item's values, empty tags included.
		this.audioplayer.applyTrackInfo();
		// The flag is set before showDialog(2), the same order the TrackInfo callback uses.
		this.audioplayer.showingTrackInfo = true;
		this.audioplayer.showDialog(2);
	}
	
}
