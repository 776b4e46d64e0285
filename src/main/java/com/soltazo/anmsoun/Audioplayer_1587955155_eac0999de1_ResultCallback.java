/*
 * Created for one AudioItem by createResultCallback. It sends each of the fetcher's two outcomes
 * back to the activity.
 */
package com.soltazo.anmsoun;

/**
 * Handles the fetch result for one item and passes the result to the activity together
 * with that item.
 */
final class Audioplayer_1587955155_eac0999de1_ResultCallback implements Fetcher.ResultCallback {
    
    final Audioplayer_1587955155_eac0999de1 activity;
    final AudioItem item;
    
    Audioplayer_1587955155_eac0999de1_ResultCallback(Audioplayer_1587955155_eac0999de1 audioplayer, AudioItem audioItem) {
        activity = audioplayer;
        item = audioItem;
    }

    @Override
    public final void onResult(TrackResult trackresult)
    {
        // The item captured at construction is passed with the result to the static onTrackResult.
        Audioplayer_1587955155_eac0999de1.onTrackResult(activity, item, trackresult);
    }

    /**
     * A later -3 or -1 replaces an earlier message. For example, onError("a", -1) followed by
     * onError("b", -3) leaves lastTrackMessage as "b".
     */
    @Override
    public final void onError(String s, int i)
    {
        // Only codes -3 and -1 are kept as lastTrackMessage; other codes are ignored.
        if (i == -3 || i == -1)
            activity.lastTrackMessage = s;
    }
}
