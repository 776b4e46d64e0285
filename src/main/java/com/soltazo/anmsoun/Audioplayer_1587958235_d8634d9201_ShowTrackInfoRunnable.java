/*
 * Runnable that shows track details when no metadata was fetched. It closes dialog 3, prepares the
 * dialog, and keeps only the item's title and path, blanking artist, album, genre and comment,
 * then marks the info as shown and opens dialog 2.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587958235_d8634d9201_ShowTrackInfoRunnable implements Runnable {

    final Audioplayer_1587958235_d8634d9201 player;
    final AudioItem item;

    Audioplayer_1587958235_d8634d9201_ShowTrackInfoRunnable(Audioplayer_1587958235_d8634d9201 paramAudioplayer, AudioItem paramAudioItem) {
        this.player = paramAudioplayer;
        this.item = paramAudioItem;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audioplayer_1587958235_d8634d9201.resetTrackInfo(this.player);
        Audioplayer_1587958235_d8634d9201.prepareTrackInfoDialog(this.player);
        // Fields are filled after prepareTrackInfoDialog here, whereas the metadata callback
        // prepares the dialog only after filling them.
        this.player.trackInfoTitle = this.item.title;
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoGenre = "";
        this.player.trackInfoComment = "";
        this.player.trackInfoUrl = this.item.path;
        Audioplayer_1587958235_d8634d9201.updateTrackInfo(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }

}
