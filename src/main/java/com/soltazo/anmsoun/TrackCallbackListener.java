package com.soltazo.anmsoun;

/**
 * Listener for track result callbacks from a fetcher.
 */
final class TrackCallbackListener implements Fetcher.ResultCallback {

	final Audioplayer_1587948681_3164855f72 activity;
    final AudioItem item;

    TrackCallbackListener(Audioplayer_1587948681_3164855f72 activity, AudioItem item ) {
		this.activity = activity;
        this.item = item;
	}
    
    @Override
    public final void onResult( final TrackResult track ) {
		// Showing the result is left to the activity's static helper.
		Audioplayer_1587948681_3164855f72.showTrackResult(activity, item, track);
	}

    /**
     * Other statuses leave activity.trackError unchanged, so any earlier message stays.
     */
    @Override
    public final void onError( final String error, final int status ) {
        // keep the message only for these two error statuses
        if ((status == -3) || (status == -1)) {
    		activity.trackError = error;
    	}
    }
    
};
