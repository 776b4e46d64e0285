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
    public final void onResult(TrackResult tracks)
    {
        Audioplayer_1587955160_e33786f2ba.onTrackResult(activity, item, tracks);
    }

    @Override
    public final void onError(String trackId, int status)
    {
        // Statuses -3 and -1 both record the track in failedTrackId. Every other status is
        // ignored.
        if (-3 == status)
        {
                activity.failedTrackId = trackId;
        }
        else
        {
            if (-1 == status)
            {
                    activity.failedTrackId = trackId;
            }
        }
    }

    final Audioplayer_1587955160_e33786f2ba activity;
    final AudioItem item;
}
