/*
 * Keeps the player it was built with, because run needs it both to remove dialog 3 and as the
 * context for the toast's string resource.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

   // reports that the track info could not be fetched
final class Audioplayer_1587951498_077c685b29_ErrorRunnable implements Runnable {
final Audioplayer_1587951498_077c685b29 outer;
Audioplayer_1587951498_077c685b29_ErrorRunnable(Audioplayer_1587951498_077c685b29 audioplayer) { outer = audioplayer; }

@Override
public final void run() {
            // Dialog 3 is removed first, then a long toast reports the failure.
            outer.removeDialog(3);
            Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
