/*
 * Runnable for a failed track info lookup on an AudioplayerActivity.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

/**
 * Removes dialog 3 without dropping the pending fetch and leaves the track fields untouched.
 */
final class TrackInfoToastTask implements Runnable
{
    final AudioplayerActivity _anmsoun;

    TrackInfoToastTask(final AudioplayerActivity anmsoun)
    {
        _anmsoun = anmsoun;
    }

    @Override
    public final void run()
    {
        // Only dialog 3 goes; nothing else on the activity changes.
        _anmsoun.removeDialog(3);
        Toast.makeText(_anmsoun, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
