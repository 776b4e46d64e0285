/*
 * Runs on the no-info path for one item. It closes dialog 3, resets the track info, prepares the
 * dialog, and fills infoTitle and infoDescription from the item with the other fields blank. It
 * then redraws through updateTrackInfo, sets trackInfoShown and shows dialog 2.
 */
package com.soltazo.anmsoun;

/**
 * <p>Shows the track dialog without any track info.
 *
 */
final class Audioplayer_1587985257_7b1b5dfaab_ShowTrackInfoRunnable implements Runnable {
    
	/**
	 * Reference to the <code>Audioplayer</code> activity.
	 */
	final Audioplayer_1587985257_7b1b5dfaab outer;
    
	/**
	 * Reference to an <code>AudioItem</code> object.
	 */
	final AudioItem item;


  Audioplayer_1587985257_7b1b5dfaab_ShowTrackInfoRunnable (Audioplayer_1587985257_7b1b5dfaab paramOuter, AudioItem paramItem)
  {
    outer = paramOuter;
    item = paramItem;
  }

    @Override
    public final void run()
    {
      outer.removeDialog(3);
      Audioplayer_1587985257_7b1b5dfaab.resetTrackInfo(outer);
      
      // Here prepareTrackInfoDialog runs before the info fields are filled.
      Audioplayer_1587985257_7b1b5dfaab.prepareTrackInfoDialog(outer);
      outer.infoTitle = item.title;
      
      // Every field except title and description is cleared, so nothing from an earlier track is
      // shown.
      outer.infoArtist = "";
      outer.infoAlbum = "";
      outer.infoYear = "";
      outer.infoComment = "";
      
      outer.infoDescription = item.description;
      Audioplayer_1587985257_7b1b5dfaab.updateTrackInfo(outer);
      // Set only after updateTrackInfo has drawn the new values, just before showDialog(2).
      outer.trackInfoShown = true;
      outer.showDialog(2);
    }
  
}
