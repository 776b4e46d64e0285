/*
 * Opens dialog 2 for item when no TrackInfo exists: only trackFile and trackUrl come from item,
 * and the other four fields are blank.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587956646_9d88c4e7f6_ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1587956646_9d88c4e7f6 owner;
    final AudioItem item;

    Audioplayer_1587956646_9d88c4e7f6_ShowTrackInfoRunnable(Audioplayer_1587956646_9d88c4e7f6 player, AudioItem audioItem) {
        owner = player;
        item = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);

        Audioplayer_1587956646_9d88c4e7f6.resetTrackInfo(owner);
        // updateTrackViews, which calls prepareTrackInfoDialog, runs here before the fields are
        // set and before infoLoaded is true, the reverse of the track-info callback.
        Audioplayer_1587956646_9d88c4e7f6.updateTrackViews(owner);

        owner.trackFile = item.fileName;
        
        owner.trackTitle = "";
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackGenre = "";
        owner.trackUrl = item.path;

        Audioplayer_1587956646_9d88c4e7f6.updateDisplay(owner);

        owner.infoLoaded = true;
        owner.showDialog(2);
    }
}
