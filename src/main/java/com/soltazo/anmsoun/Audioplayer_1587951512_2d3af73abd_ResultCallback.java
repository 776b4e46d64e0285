/*
 * Fetch callback bound to one activity and one item: results go through the activity's static
 * applyTrackResult, and errors may set its fetchErrorMessage.
 */
package com.soltazo.anmsoun;

/**
 * Passes a fetch result for the captured audio item on to the activity.
 */
final class Audioplayer_1587951512_2d3af73abd_ResultCallback implements Fetcher.ResultCallback {
    final Audioplayer_1587951512_2d3af73abd activity;
    final AudioItem item;

    Audioplayer_1587951512_2d3af73abd_ResultCallback(Audioplayer_1587951512_2d3af73abd activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResult(TrackResult trackresult) {
        // The item comes from construction and not from the result, so the activity always gets
        // the item this callback was created for.
        Audioplayer_1587951512_2d3af73abd.applyTrackResult(this.activity, item, trackresult);
    }

    @Override
    public final void onError(String s, int i) {
        // Only codes -3 and -1 record the message on the activity; every other error code is
        // dropped.
        if (i == -3 || i == -1) {
            this.activity.fetchErrorMessage = s;
        }
    }
}
