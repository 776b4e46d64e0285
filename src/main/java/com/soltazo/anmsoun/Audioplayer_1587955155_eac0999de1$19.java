package com.soltazo.anmsoun;

import android.widget.Toast;

final class Audioplayer_1587955155_eac0999de1$19 implements Runnable {
    
    final Audioplayer_1587955155_eac0999de1 this$0;
    
    Audioplayer_1587955155_eac0999de1$19(Audioplayer_1587955155_eac0999de1 audioplayer_1587955155_eac0999de1) {
        this$0 = audioplayer_1587955155_eac0999de1;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is closed, and the unable_to_get_track_info message is shown instead of dialog
        // 2.
        this$0.removeDialog(3);
        Toast.makeText(this$0, com.soltazo.anmsoun.R.string.unable_to_get_track_info, 1).show();
    }
}
