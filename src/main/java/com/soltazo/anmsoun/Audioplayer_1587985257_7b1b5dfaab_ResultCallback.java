/*
 * Receives the outcome of one Fetcher lookup for the item it was built with; createResultCallback
 * makes one per item. A result is forwarded through the static onTrackResult with the activity and
 * that item, while an error only updates fetchErrorMessage. Neither method changes dialogs or info
 * fields.
 */
package com.soltazo.anmsoun;

/**
 * 
 * <p>A class that implements the ResultCallback.
 *
 */
final class Audioplayer_1587985257_7b1b5dfaab_ResultCallback implements Fetcher.ResultCallback {
    
	/**
	 * Reference to the <code>Audioplayer</code> activity.
	 */
	final Audioplayer_1587985257_7b1b5dfaab outer;
    
	/**
	 * Reference to an <code>AudioItem</code> object.
	 */
	final AudioItem item;

  //=========================================================================//
  // CONSTRUCTORS
  //=========================================================================//

	/**
	 * Creates the callback.
	 * <p>
	 * @param paramOuter 	a reference to the <code>Audioplayer</code> activity
	 * @param paramItem		a reference to an <code>AudioItem</code> object
	 */
  Audioplayer_1587985257_7b1b5dfaab_ResultCallback(Audioplayer_1587985257_7b1b5dfaab paramOuter, AudioItem paramItem)
  {
    // Both references are final, so a callback always reports to the activity and the item it was
    // created with.
    outer = paramOuter;
    item = paramItem;
  }

    //=========================================================================//
    // ABSTRACT METHOD IMPLEMENTATIONS
    //=========================================================================//
    @Override
    public final void onResult(TrackResult result)
    {
      // Passes the result, together with the item this callback was created for, to the activity.
      Audioplayer_1587985257_7b1b5dfaab.onTrackResult(outer, item, result);
    }

	//-------------------------------------------------------------------------//
	@Override
	public final void onError(String paramErrorMessage, int paramErrorCode)
	{
		// Only these two error codes keep their message.
		switch (paramErrorCode)
		{
			// A code of -3 falls through to the -1 case, so both codes run the same assignment.
			case -3:
			case -1:
			{
				// Other codes leave fetchErrorMessage unchanged, so it can still hold the message
				// from an earlier error.
				outer.fetchErrorMessage = paramErrorMessage;
				break;
			}
		}
	}
}
