package com.soltazo.anmsoun;

import android.widget.Toast;

/**
 * Closes the fetch dialog and tells the user that no track info was found.
 */
final class TrackInfoErrorRunnable implements Runnable {
	
	final Audioplayer_1587948681_3164855f72 activity;
    
    TrackInfoErrorRunnable( Audioplayer_1587948681_3164855f72 activity ) {
		this.activity = activity;
	}
    
    @Override
    public final void run() {
	    // Only dialog 3 is closed. Track fields and trackInfoShown stay unchanged.
	    activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, 
	    		Toast.LENGTH_LONG).show();
	}
    
};
