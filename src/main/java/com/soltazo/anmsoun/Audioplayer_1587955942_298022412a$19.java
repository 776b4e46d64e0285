package com.soltazo.anmsoun;

import android.widget.Toast;

final class Audioplayer_1587955942_298022412a$19 implements Runnable {
    final Audioplayer_1587955942_298022412a this$0;   
    
    Audioplayer_1587955942_298022412a$19(Audioplayer_1587955942_298022412a this$0) {
        this.this$0 = this$0;
    }
    
    /**
     * The failure path only dismisses dialog 3 and notifies the user. No trackInfo fields are
     * changed and no result dialog is shown.
     */
    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
