package com.soltazo.anmsoun;

/**
 * Shows the track dialog for an item without fetched track info.
 */
final class ShowTrackInfoRunnable implements Runnable {
	
	final Audioplayer_1587948681_3164855f72 activity;
    final AudioItem item;
    
    ShowTrackInfoRunnable( Audioplayer_1587948681_3164855f72 activity, AudioItem item ) {
		this.activity = activity;
        this.item = item;
	}
    
    @Override
    public final void run() {
    	activity.removeDialog(3);
		Audioplayer_1587948681_3164855f72.clearTrackDialog(activity);

    	// Unlike the track info callback, updateTrackView runs here before the track fields are reset.
    	Audioplayer_1587948681_3164855f72.updateTrackView(activity);
        activity.trackItemTitle = item.title;
        // Same values the callback uses for null info: empty track fields plus the item's
        // title and description.
        activity.trackTitle = "";
		activity.trackArtist = "";
		activity.trackAlbum = "";

        activity.trackComment = "";
        activity.trackItemDescription = item.description;
        Audioplayer_1587948681_3164855f72.refreshTrackFields(activity);
        activity.trackInfoShown = true;
        activity.showDialog(2);
	}
    
};
