/*
 * Returned by createNoTrackInfoRunnable. When run, it replaces dialog 3 with dialog 2, using only
 * what the AudioItem itself holds.
 */
package com.soltazo.anmsoun;

/**
 * Shows dialog 2 for item without track info. Only title and path are filled, and artist, album,
 * year and comment are left blank.
 */
final class Audioplayer_1587955157_a2f8b48972_ShowTrackInfoRunnable implements Runnable {
	final Audioplayer_1587955157_a2f8b48972 outer;
    final AudioItem item;
    
    Audioplayer_1587955157_a2f8b48972_ShowTrackInfoRunnable(Audioplayer_1587955157_a2f8b48972 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
	
	@Override
	public final void run() {
       	outer.removeDialog(3);
       	// resetTrackInfo runs before any info field is written, so the fields assigned below are
       	// not undone by it.
       	Audioplayer_1587955157_a2f8b48972.resetTrackInfo(outer);
       	// Unlike in the trackInfo callback, prepareTrackInfoDialog runs here before the info fields are
       	// filled and before showingInfo is set.
       	Audioplayer_1587955157_a2f8b48972.prepareTrackInfoDialog(outer);
       	outer.infoTitle = item.title;
       	outer.infoArtist = "";
       	outer.infoAlbum = "";
       	outer.infoYear = "";
       	outer.infoComment = "";
       	outer.infoPath = item.path;
       	// updateTrackInfo runs once all six info fields hold this item's values. showingInfo is
       	// set after it, right before showDialog(2).
       	Audioplayer_1587955157_a2f8b48972.updateTrackInfo(outer);
       	outer.showingInfo = true;
       	outer.showDialog(2);
   	}
}
