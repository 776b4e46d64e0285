/*
 * Runs on the failure path of a track-info lookup; createTrackInfoErrorRunnable builds it with the
 * activity. It removes dialog 3 and shows unable_to_get_track_info as a long toast. It does not
 * touch fetchErrorMessage, the info fields or trackInfoShown, so they keep the values of the last
 * lookup.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

/**
 * 
 * <p>Tells the user that the track info could not be fetched.
 *
 */
final class Audioplayer_1587985257_7b1b5dfaab_ErrorRunnable implements Runnable {
    
	/**
	 * Reference to the <code>Audioplayer</code> activity.
	 */
	final Audioplayer_1587985257_7b1b5dfaab outer;

  //=========================================================================//
  // CONSTRUCTORS
  //=========================================================================//

	/**
	 * Creates the runnable.
	 * <p>
	 * @param paramOuter 	a reference to the <code>Audioplayer</code> activity
	 */
  Audioplayer_1587985257_7b1b5dfaab_ErrorRunnable(Audioplayer_1587985257_7b1b5dfaab paramOuter)
  {
    outer = paramOuter;
  }

    @Override
    public final void run()
    {
      // Only the dialog is removed; no info dialog follows this failure.
      outer.removeDialog(3);
      Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
  
}
