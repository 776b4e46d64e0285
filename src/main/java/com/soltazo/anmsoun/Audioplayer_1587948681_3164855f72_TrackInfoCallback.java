/*
 * Fills the activity's track fields for one AudioItem from a lookup, then shows dialog 2. The item
 * gives the first title and the description, the lookup gives title, artist and album, and the
 * comment is always blank.
 */
package com.soltazo.anmsoun;

/**
 * Listener for track info callbacks from a fetcher.
 */
final class Audioplayer_1587948681_3164855f72_TrackInfoCallback implements TrackInfoCallback {

	final Audioplayer_1587948681_3164855f72 activity;
    final AudioItem item;

    Audioplayer_1587948681_3164855f72_TrackInfoCallback( Audioplayer_1587948681_3164855f72 activity, AudioItem item ) {
		this.activity = activity;
        this.item = item;
	}
    
    @Override
    public final void onTrackInfo( final TrackInfo info ) {
    	// Dialog 3 is removed before dialog 2 is shown.
    	activity.removeDialog(3);
		// Ends the pending track-info request before the fields are replaced.
		Audioplayer_1587948681_3164855f72.clearTrackDialog(activity);
		activity.trackItemTitle = item.title;
		
		if ( info != null ) {
			activity.trackTitle = info.title;
			activity.trackArtist = info.artist;
			activity.trackAlbum = info.album;
		} else {
			// Null info gives empty strings rather than nulls for the shown fields.
			activity.trackTitle = "";
			activity.trackArtist = "";
			activity.trackAlbum = "";
        }
		
		// Nothing here supplies a comment, so it is blanked on every call.
		activity.trackComment = "";
        activity.trackItemDescription = item.description;

        // All fields are set before refreshing and showing dialog 2, so the dialog shows current
        // values.
        Audioplayer_1587948681_3164855f72.refreshTrackFields(activity);
        activity.trackInfoShown = true;

        // Runs after trackInfoShown is set, right before the dialog opens.
        Audioplayer_1587948681_3164855f72.updateTrackView(activity);
			
		activity.showDialog(2);
	}
    
};
