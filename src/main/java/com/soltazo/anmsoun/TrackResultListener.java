package com.soltazo.anmsoun;

final class TrackResultListener implements Fetcher.ResultCallback {
    final Audioplayer_1587951506_ef1070b03e owner;

    final AudioItem item;

    TrackResultListener(final Audioplayer_1587951506_ef1070b03e owner,
            final AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(final TrackResult r) {
        // Hands the result to the owner through onTrackResult, together with the item this listener
        // was created for.
        Audioplayer_1587951506_ef1070b03e.onTrackResult(owner, item, r);
    }

    @Override
    public final void onError(final String message, int id) {
        // Only ids -3 and -1 store the message in fetchErrorMessage; every other id is ignored.
        switch (id) {
            case -3:
            case -1: 
            {
                owner.fetchErrorMessage = message;
                break;
            }
        }
    }
}
