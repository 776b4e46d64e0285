package com.soltazo.anmsoun;

/**
 * Gives the same result as TrackInfoHandler with null info, except that track tasks restart before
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
		player.cancelTrackTasks();
	    player.startTrackTasks();
	    // Track info is empty apart from the item's own fields
	    player.infoTitle = item.title;
	    player.infoArtist = "";
	    player.infoAlbum = "";
	    player.infoGenre = "";
	    player.infoComment = "";
	    player.infoDescription = item.description;
	    player.updateTrackInfo();
	    player.infoChanged = true;
	    player.showDialog(2);
	}
}
