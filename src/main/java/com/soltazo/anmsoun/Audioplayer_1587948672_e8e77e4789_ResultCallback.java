/*
 * Fetch callback tied to one AudioItem. A successful result goes through the activity's static
 * onTrackResult to handleTrackResult with that item, while an error only records its message on
 * the activity, and only for the codes the switch keeps.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587948672_e8e77e4789_ResultCallback implements Fetcher.ResultCallback {

    final AudioItem item;

    final Audioplayer_1587948672_e8e77e4789 activity;

    Audioplayer_1587948672_e8e77e4789_ResultCallback(Audioplayer_1587948672_e8e77e4789 audioplayer, AudioItem audioItem)
    {
        activity = audioplayer;
        item = audioItem;
    }

    @Override
    public final void onResult(TrackResult trackresult)
    {
        // Each result is passed to the activity along with the item this callback was created for.
        Audioplayer_1587948672_e8e77e4789.onTrackResult(activity, item, trackresult);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only codes -3 and -1 store the message in errorDetail; every other code is ignored.
        switch (code)
        {
        // The default case returns before anything is written, so errorDetail keeps its earlier
        // value.
        default:
            return;

        case -3: 
        case -1: 
            activity.errorDetail = message;
            break;
        }
    }
}
