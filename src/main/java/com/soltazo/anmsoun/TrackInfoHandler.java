/*
 * Fills the player's track-info fields from the item and the looked-up artist, album and genre,
 * using empty strings when no info came back, and then shows dialog 2.
 */
package com.soltazo.anmsoun;

final class TrackInfoHandler implements TrackInfoCallback {
	private final AudioItem item;
	private final AudioplayerActivity player;
	
	TrackInfoHandler(AudioplayerActivity player,
			             AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		player.removeDialog(3);
		player.finishTrackInfoRequest();
	    player.infoTitle = item.title;
	    // Null track info leaves artist, album and genre empty rather than null. The comment is
	    // empty in both cases.
	    if (trackInfo != null) {
	    	player.infoArtist = trackInfo.artist;
	        player.infoAlbum = trackInfo.album;
	        player.infoGenre = trackInfo.genre;
	    } else {
	    	player.infoArtist = "";
	        player.infoAlbum = "";
	        player.infoGenre = "";
	    }
	    player.infoComment = "";
	    player.infoDescription = item.description;
	    player.applyTrackInfo();
	    player.infoChanged = true;
	    // Dialog 2 is removed only after every info field is set.
	    player.prepareTrackInfoDialog();
	    player.showDialog(2);
	}
}
