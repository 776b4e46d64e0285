/*
 * Runnable that closes the owner's dialog 3 and shows a long toast saying track info could not be
 * retrieved.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
    final Audioplayer_1587951506_ef1070b03e owner;

    TrackInfoErrorTask(final Audioplayer_1587951506_ef1070b03e owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
