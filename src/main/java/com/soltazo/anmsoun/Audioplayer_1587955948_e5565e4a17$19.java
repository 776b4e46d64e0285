package com.soltazo.anmsoun;

import android.widget.Toast;

final class Audioplayer_1587955948_e5565e4a17$19 implements Runnable {
    final Audioplayer_1587955948_e5565e4a17 this$0;
    
    Audioplayer_1587955948_e5565e4a17$19(final Audioplayer_1587955948_e5565e4a17 this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG. No info fields are changed here.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
