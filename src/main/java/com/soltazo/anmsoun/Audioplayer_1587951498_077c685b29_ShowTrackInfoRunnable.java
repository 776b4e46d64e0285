/*
 * Opens dialog 2 for an item with no track info, after removing dialog 3 and resetting the
 * player's info state.
 */
package com.soltazo.anmsoun;

    // shows the track info dialog without tag info
final class Audioplayer_1587951498_077c685b29_ShowTrackInfoRunnable implements Runnable {

    final Audioplayer_1587951498_077c685b29 outer;
final AudioItem item;

Audioplayer_1587951498_077c685b29_ShowTrackInfoRunnable(Audioplayer_1587951498_077c685b29 audioplayer, AudioItem audioItem) {
        outer = audioplayer;
        item = audioItem;
    }

@Override
public final void run() {
                // The same fields are filled as when track info arrives, but with every tag left
                // empty and only title and location taken from the item.
                outer.removeDialog(3);
                Audioplayer_1587951498_077c685b29.resetTrackInfo(outer);
        // Preparation happens before the fields are filled, the reverse of the TrackInfo callback,
        // which prepares after updateTrackInfo.
        Audioplayer_1587951498_077c685b29.prepareTrackInfoDialog(outer);
                outer.infoTitle = item.title;
                outer.infoArtist = "";
           outer.infoAlbum = "";
                outer.infoGenre = "";
   outer.infoComment = "";
   outer.infoLocation = item.path;
        // This runs only after every field, infoLocation included, holds this item's values.
        Audioplayer_1587951498_077c685b29.updateTrackInfo(outer);
        outer.infoReady = true;

        // infoReady is set before this call, so the dialog treats the empty fields as final.
        outer.showDialog(2);

    }

}
