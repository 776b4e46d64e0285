/*
 * Shows the track-info dialog for an item whose only known details are its title and path.
 */
package com.soltazo.anmsoun;

final class ItemRunnable implements Runnable {
	final Audioplayer_1587956643_6fedcde6a6 owner;
	final AudioItem item;
	
	ItemRunnable(final Audioplayer_1587956643_6fedcde6a6 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void run() {
		// Order matters: the old dialog is removed and the info reset before the fields are
		// filled, and dialog 2 is shown last.
		this.owner.removeDialog(3);
		Audioplayer_1587956643_6fedcde6a6.resetTrackInfo(this.owner);
		Audioplayer_1587956643_6fedcde6a6.prepareTrackInfoDialog(this.owner);
		this.owner.infoTitle = this.item.title;
		// Artist, album, year and comment are blanked because only the title and path are known.
		this.owner.infoArtist = "";
		this.owner.infoAlbum = "";
		this.owner.infoYear = "";
		this.owner.infoComment = "";
		this.owner.infoLocation = this.item.path;
		Audioplayer_1587956643_6fedcde6a6.updateTrackInfo(this.owner);
		this.owner.showTrackInfo = true;
		this.owner.showDialog(2);
	}

}
