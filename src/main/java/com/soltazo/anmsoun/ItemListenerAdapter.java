/*
 * Binds one audio item to a fetch request so that the activity knows which item a result belongs
 * to.
 */
package com.soltazo.anmsoun;

/* package */ final class ItemListenerAdapter implements Fetcher.ResultCallback {
    final AudioplayerActivity activity;
    final AudioItem audioItem;

    /* package */ ItemListenerAdapter(final AudioplayerActivity activity, final AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }
    
    @Override
    public final void onError(final String message, final int code) {
        // Only codes -3 and -1 keep their message; any other error code is ignored.
        if (code == -3 || code == -1) {
            this.activity.lastErrorMessage = message;
        }
    }
    
    @Override
    public final void onResult(final TrackResult trackResult) {
        AudioplayerActivity.onTrackResult(this.activity, this.audioItem, trackResult);
    }
}
