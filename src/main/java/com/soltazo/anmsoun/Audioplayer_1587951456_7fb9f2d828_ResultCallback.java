/*
 * Links one AudioItem's fetch to its activity. Results are forwarded through the static
 * onTrackResult, and the error code decides whether errorMessage is overwritten.
 */
package com.soltazo.anmsoun;

/** Receives the fetch result for a track. */
final class Audioplayer_1587951456_7fb9f2d828_ResultCallback implements Fetcher.ResultCallback
{
    /**
     * The item this fetch was started for, passed back with every result.
     */
    final AudioItem item;
    /**
     * The activity that receives results and error messages.
     */
    final Audioplayer_1587951456_7fb9f2d828 owner;

    Audioplayer_1587951456_7fb9f2d828_ResultCallback(Audioplayer_1587951456_7fb9f2d828 audioplayer, AudioItem audioItem)
    {
        owner = audioplayer;
        item = audioItem;
    }

    @Override
    public final void onResult(TrackResult trackresult)
    {
        // Passes the result to the owner together with the item this callback was created for.
        Audioplayer_1587951456_7fb9f2d828.onTrackResult(owner, item, trackresult);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only codes -3 and -1 store the message on the owner; all other codes are ignored.
        if(i == -3 || i == -1)
            owner.errorMessage = s;
    }
}
