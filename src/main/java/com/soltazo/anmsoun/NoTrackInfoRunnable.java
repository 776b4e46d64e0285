package com.soltazo.anmsoun;

/**
 * Gives the same result as TrackInfoHandler with null info, except that dialog 2 is removed before
 * the fields are filled.
 */
final class NoTrackInfoRunnable implements Runnable {
	private final AudioItem item;
	private final AudioplayerActivity player;
	
	NoTrackInfoRunnable(AudioplayerActivity player,
			                AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void run() {
		player.removeDialog(3);
		player.finishTrackInfoRequest();
	    player.prepareTrackInfoDialog();
	    // Track info is empty apart from the item's own fields
	    player.infoTitle = item.title;
	    player.infoArtist = "";
	    player.infoAlbum = "";
	    player.infoGenre = "";
	    player.infoComment = "";
	    player.infoDescription = item.description;
	    player.applyTrackInfo();
	    player.infoChanged = true;
	    player.showDialog(2);
	}
}
