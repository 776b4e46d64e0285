/*
 * Relays a fetch outcome for one audio item to the activity: a result is passed on with the item
 * captured at construction, while an error only records its message for the activity to read.
 */
package com.soltazo.anmsoun;

final class TrackResultHandler implements Fetcher.ResultCallback
{
    final AudioplayerActivity _anmsoun;
    final AudioItem _item;

    TrackResultHandler(final AudioplayerActivity anmsoun,
                       final AudioItem item)
    {
        _anmsoun = anmsoun;
        _item = item;
    }

    @Override
    public final void onResult(final TrackResult result)
    {
        // The stored item is passed along with the result.
        _anmsoun.handleTrackResult(_item, result);
    }

    @Override
    public final void onError(final String message,
                        final int errorCode)
    {
        // Only error codes -3 and -1 store the message in fetchErrorMessage; any other code is ignored.
        if ( (errorCode == -3) ||
             (errorCode == -1)
           )
        {
            _anmsoun.fetchErrorMessage = message;
        }
    }
}
