/*
 * Fills the track fields of Audioplayer_1587956646_9d88c4e7f6 from item and the fetched TrackInfo,
 * applies them through updateDisplay and opens dialog 2.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587956646_9d88c4e7f6_TrackInfoCallback implements TrackInfoCallback {
    final Audioplayer_1587956646_9d88c4e7f6 owner;
    final AudioItem item;

    Audioplayer_1587956646_9d88c4e7f6_TrackInfoCallback(Audioplayer_1587956646_9d88c4e7f6 player, AudioItem audioItem) {
        owner = player;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);

        Audioplayer_1587956646_9d88c4e7f6.resetTrackInfo(owner);
        
        owner.trackFile = item.fileName;
        
        // A null trackInfo still opens the dialog; title, artist and album become empty strings
        // instead of null.
        if(trackInfo != null) {
            owner.trackTitle = trackInfo.title;
            owner.trackArtist = trackInfo.artist;
            owner.trackAlbum = trackInfo.album;
        } else {
            owner.trackTitle = "";
            owner.trackArtist = "";
            owner.trackAlbum = "";
        }
        
        // Genre is always blank and the url is always item.path, whatever trackInfo holds.
        owner.trackGenre = "";
        owner.trackUrl = item.path;

        Audioplayer_1587956646_9d88c4e7f6.updateDisplay(owner);

        // Set after updateDisplay but before updateTrackViews, so only the track views see it as
        // true.
        owner.infoLoaded = true;
        Audioplayer_1587956646_9d88c4e7f6.updateTrackViews(owner);

        owner.showDialog(2);
    }
}
