/*
 * Reacts to a failed track-info lookup by removing dialog 3 and showing unable_to_get_track_info
 * as a long toast on the owner activity.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

final class Audioplayer_1587951456_7fb9f2d828_ErrorRunnable
    implements Runnable
{
    final Audioplayer_1587951456_7fb9f2d828 owner;

    Audioplayer_1587951456_7fb9f2d828_ErrorRunnable(Audioplayer_1587951456_7fb9f2d828 audioplayer)
    {
        owner = audioplayer;
    }

    @Override
    public final void run()
    {
		owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
