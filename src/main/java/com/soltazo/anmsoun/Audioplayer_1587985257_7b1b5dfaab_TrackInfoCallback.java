/*
 * Fills the outer activity's track info fields for one item once its track info arrives, then
 * swaps the loading dialog for the info dialog. The constructor keeps the activity and the item.
 * onTrackInfo clears the old info through the activity's static helpers, copies title and
 * description from the item and artist, album and year from the track info, and passes the result
 * to updateTrackInfo. It then marks the info as shown and prepares dialog 2 before showing it.
 */
package com.soltazo.anmsoun;

/**
 * 
 * <p>A class that implements the TrackInfoCallback interface.
 *
 */
final class Audioplayer_1587985257_7b1b5dfaab_TrackInfoCallback implements TrackInfoCallback {
    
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
  Audioplayer_1587985257_7b1b5dfaab_TrackInfoCallback(Audioplayer_1587985257_7b1b5dfaab paramOuter, AudioItem paramItem)
  {
    outer = paramOuter;
    item = paramItem;
  }

  //=========================================================================//
  // ABSTRACT METHOD IMPLEMENTATIONS
  //=========================================================================//
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // Dialog 3 is removed before dialog 2 is shown at the end.
    outer.removeDialog(3);
    // The helpers are static on the activity class, so each takes the activity as its argument.
    Audioplayer_1587985257_7b1b5dfaab.resetTrackInfo(outer);
    
    // Title and description always come from the item, never from trackInfo.
    outer.infoTitle = item.title;
    // With no track info, artist, album and year are blanked so values from an earlier track do
    // not remain.
    if (trackInfo != null)
    {
      outer.infoArtist = trackInfo.artist;
      outer.infoAlbum = trackInfo.album;
      outer.infoYear = trackInfo.year;
    } 
    else 
    {
      outer.infoArtist = "";
      outer.infoAlbum = "";
      outer.infoYear = "";
    } 
    
    // TrackInfo carries no comment tag, so the comment is blank on both paths.
    outer.infoComment = "";
    outer.infoDescription = item.description;
    Audioplayer_1587985257_7b1b5dfaab.updateTrackInfo(outer);
    
    // Set before showDialog(2) is called.
    outer.trackInfoShown = true;
    
    Audioplayer_1587985257_7b1b5dfaab.prepareTrackInfoDialog(outer);
    outer.showDialog(2);
  }

}
