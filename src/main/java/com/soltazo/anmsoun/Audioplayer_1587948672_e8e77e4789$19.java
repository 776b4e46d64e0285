package com.soltazo.anmsoun;

import android.widget.Toast;

final class Audioplayer_1587948672_e8e77e4789$19 implements Runnable {

    final Audioplayer_1587948672_e8e77e4789 this$0;

    Audioplayer_1587948672_e8e77e4789$19(Audioplayer_1587948672_e8e77e4789 audioplayer)
    {
        this$0 = audioplayer;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // Dialog 3 is closed first. A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
