/*
 * Created for one AudioItem by createResultCallback. The activity and the item are fixed at
 * construction.
 */
package com.soltazo.anmsoun;

/**
 * Forwards track lookup results for the item captured at creation to the activity.
 */
final class Audioplayer_1587955160_e33786f2ba_ResultCallback
    implements Fetcher.ResultCallback
{

    Audioplayer_1587955160_e33786f2ba_ResultCallback(Audioplayer_1587955160_e33786f2ba activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult result)
    {
        // On success, the captured item and the result go to the static onTrackResult.
        Audioplayer_1587955160_e33786f2ba.onTrackResult(activity, item, result);
    }

    /**
     * The nested checks work like one OR test. After (-1, "x") and then (-3, "y"), errorMessage
     * holds "y"; a later -2 would leave it as "y".
     */
    @Override
    public final void onError(String message, int status)
    {
        // Statuses -3 and -1 both record the message in errorMessage. Every other status is
        // ignored.
        if (-3 == status)
        {
                activity.errorMessage = message;
        }
        else
        {
            if (-1 == status)
            {
                    activity.errorMessage = message;
            }
        }
    }

    final Audioplayer_1587955160_e33786f2ba activity;
    final AudioItem item;
}
