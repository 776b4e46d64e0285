package com.soltazo.anmsoun;

import android.widget.Toast;

final class Audioplayer_1587951512_2d3af73abd$19 implements Runnable {
    final Audioplayer_1587951512_2d3af73abd this$0;

    Audioplayer_1587951512_2d3af73abd$19(Audioplayer_1587951512_2d3af73abd activity) {
        this.this$0 = activity;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // Duration 1 equals Toast.LENGTH_LONG; the toast appears after dialog 3 is removed.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
