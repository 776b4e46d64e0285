/*
 * Receives the track info for one item and shows it in dialog 2. Artist, album and genre come from
 * the TrackInfo, while title and path always come from the item given at construction.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587951493_d0079ef754_TrackInfoCallback implements TrackInfoCallback {

	private final AudioItem item;
	private final Audioplayer_1587951493_d0079ef754 audioplayer;
	
	Audioplayer_1587951493_d0079ef754_TrackInfoCallback(Audioplayer_1587951493_d0079ef754 audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// All info fields are set before applyTrackInfo, and showingTrackInfo is set before
		// showDialog(2). A null trackInfo clears artist, album and genre, so the previous track's
		// values do not carry over.
		this.audioplayer.removeDialog(3);
		// The pending request is ended before any field is written.
		this.audioplayer.finishTrackInfoRequest();
		this.audioplayer.infoTitle = item.title;
		if (trackInfo != null) {
			this.audioplayer.infoArtist = trackInfo.artist;
			this.audioplayer.infoAlbum = trackInfo.album;
			this.audioplayer.infoGenre = trackInfo.genre;
		}
		else {
			this.audioplayer.infoArtist = ""; 
			this.audioplayer.infoAlbum = ""; 
			this.audioplayer.infoGenre = "";
		}
		// The comment is cleared in both branches, because only artist, album and genre are read
		// from trackInfo.
		this.audioplayer.infoComment = "";
		this.audioplayer.infoPath = item.path;
		this.audioplayer.applyTrackInfo();
		this.audioplayer.showingTrackInfo = true;
		// This is prepared after the fields and the flag are set, the reverse of
		// ShowTrackInfoRunnable's order.
		this.audioplayer.prepareTrackInfoDialog();
		this.audioplayer.showDialog(2);
	}
	
}
