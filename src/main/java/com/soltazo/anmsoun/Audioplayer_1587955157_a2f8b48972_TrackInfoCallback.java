/*
 * Created for one AudioItem by createTrackInfoCallback and called with the lookup's TrackInfo,
 * which may be null. It writes all six info fields, calls updateTrackInfo and sets showingInfo,
 * and only then prepares and opens dialog 2.
 */
package com.soltazo.anmsoun;

/**
 * Fills the info fields for item from the looked-up track info, then shows dialog 2.
 */
final class Audioplayer_1587955157_a2f8b48972_TrackInfoCallback implements TrackInfoCallback {
	final Audioplayer_1587955157_a2f8b48972 outer;
    final AudioItem item;
    
    Audioplayer_1587955157_a2f8b48972_TrackInfoCallback(Audioplayer_1587955157_a2f8b48972 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
			
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
        	// Dialog 3 is removed before the info dialog is shown.
        	outer.removeDialog(3);
        	// Runs before the fields are written, so the assignments below are what dialog 2
        	// receives.
        	Audioplayer_1587955157_a2f8b48972.resetTrackInfo(outer);
        	outer.infoTitle = item.title;
        	// A null trackInfo leaves artist, album and year as empty strings rather than null.
        	// Title and path always come from item.
        	if (trackInfo != null) {
            	outer.infoArtist = trackInfo.artist;
            	outer.infoAlbum = trackInfo.album;
            	outer.infoYear = trackInfo.year;
        	} else {
            	outer.infoArtist = "";
            	outer.infoAlbum = "";
            	outer.infoYear = "";
        	}
        	// infoComment is emptied on every call, because no TrackInfo field is copied into it.
        	outer.infoComment = "";
        	outer.infoPath = item.path;
        	Audioplayer_1587955157_a2f8b48972.updateTrackInfo(outer);
        	// showingInfo is set before prepareTrackInfoDialog and showDialog(2) run.
        	outer.showingInfo = true;
        	// Here the dialog is prepared after the fields are filled, whereas the no-info
        	// runnable prepares it before filling them.
        	Audioplayer_1587955157_a2f8b48972.prepareTrackInfoDialog(outer);
        	outer.showDialog(2);
   	}
}
