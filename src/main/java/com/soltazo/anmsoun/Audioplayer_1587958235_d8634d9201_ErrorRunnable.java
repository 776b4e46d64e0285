/*
 * Runs when track info cannot be fetched. It closes dialog 3 and shows a long toast with
 * R.string.unable_to_get_track_info, writing no field of the player.
 */
package com.soltazo.anmsoun;

import android.widget.Toast;

final class Audioplayer_1587958235_d8634d9201_ErrorRunnable implements Runnable {

    final Audioplayer_1587958235_d8634d9201 player;

    Audioplayer_1587958235_d8634d9201_ErrorRunnable(Audioplayer_1587958235_d8634d9201 paramAudioplayer) {
        this.player = paramAudioplayer;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
