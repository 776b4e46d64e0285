/*
 * Runs on the track-info failure path of Audioplayer_1587958231_a8ed7bc673. It leaves
 * lastFetchError, the trackInfo fields and trackInfoDialogPending unchanged.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast instead of the track-info dialog.
 */
final class Audioplayer_1587958231_a8ed7bc673_ErrorRunnable implements Runnable {

    Audioplayer_1587958231_a8ed7bc673_ErrorRunnable(Audioplayer_1587958231_a8ed7bc673 activity) {
        outer = activity;
    }

    @Override
    public void run() {
        outer.removeDialog(3);

        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1587958231_a8ed7bc673 outer;
}
