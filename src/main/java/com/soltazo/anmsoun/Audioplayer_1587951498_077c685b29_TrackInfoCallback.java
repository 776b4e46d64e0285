/*
 * Turns one TrackInfo reply into the player's info fields and then opens dialog 2, always pairing
 * the reply with the AudioItem given at construction. The item supplies title and location, and a
 * non-null TrackInfo supplies artist, album and genre.
 */
package com.soltazo.anmsoun;

    // fills the track info fields and shows the track info dialog
final class Audioplayer_1587951498_077c685b29_TrackInfoCallback implements TrackInfoCallback {

    final Audioplayer_1587951498_077c685b29 outer;
final AudioItem item;

Audioplayer_1587951498_077c685b29_TrackInfoCallback(Audioplayer_1587951498_077c685b29 audioplayer, AudioItem audioItem) {
        outer = audioplayer;
        item = audioItem;
    }

@Override
public final void onTrackInfo(TrackInfo trackInfo) {
            // Dialog 3 is removed before the fields are filled and dialog 2 is shown.
            outer.removeDialog(3);
            // The reset runs before any field is written.
            Audioplayer_1587951498_077c685b29.resetTrackInfo(outer);
            outer.infoTitle = item.title;
            // A null result leaves artist, album and genre empty instead of null, and the title
            // still comes from the item.
            if (trackInfo != null) {
                outer.infoArtist = trackInfo.artist;
                outer.infoAlbum = trackInfo.album;
                outer.infoGenre = trackInfo.genre;
            }
            else {
                outer.infoArtist = "";
                outer.infoAlbum = "";
                outer.infoGenre = "";
            }
           // The comment is cleared in both branches, because only artist, album and genre are
           // read from trackInfo.
           outer.infoComment = "";
   outer.infoLocation = item.path;
        Audioplayer_1587951498_077c685b29.updateTrackInfo(outer);
        // infoReady is set before showDialog so the dialog finds the fields already filled.
        outer.infoReady = true;
            // This is prepared after updateTrackInfo and the flag, unlike ShowTrackInfoRunnable,
            // which prepares first.
            Audioplayer_1587951498_077c685b29.prepareTrackInfoDialog(outer);

        outer.showDialog(2);
    
    }

}
