package com.soltazo.anmsoun;

/**
 * <p>Shows the track dialog without any track info.
 *
 */
final class Audioplayer_1587985257_7b1b5dfaab$18 implements Runnable {
    
	/**
	 * Reference to the <code>Audioplayer</code> activity.
	 */
	final Audioplayer_1587985257_7b1b5dfaab outer;
    
	/**
	 * Reference to an <code>AudioItem</code> object.
	 */
	final AudioItem item;


  Audioplayer_1587985257_7b1b5dfaab$18 (Audioplayer_1587985257_7b1b5dfaab paramOuter, AudioItem paramItem)
  {
    outer = paramOuter;
    item = paramItem;
  }

    @Override
    public final void run()
    {
      outer.removeDialog(3);
      Audioplayer_1587985257_7b1b5dfaab.access$5300(outer);
      
      // Here access$5500 runs before the info fields are filled.
      Audioplayer_1587985257_7b1b5dfaab.access$5500(outer);
      outer.infoTitle = item.title;
      
      // Every field except title and description is cleared, so nothing from an earlier track is
      // shown.
      outer.infoArtist = "";
      outer.infoAlbum = "";
      outer.infoYear = "";
      outer.infoComment = "";
      
      outer.infoDescription = item.description;
      Audioplayer_1587985257_7b1b5dfaab.access$5100(outer);
      outer.trackInfoShown = true;
      outer.showDialog(2);
    }
  
}
