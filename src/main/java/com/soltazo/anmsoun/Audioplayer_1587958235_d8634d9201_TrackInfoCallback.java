/*
 * Receives fetched metadata for one item and loads it into the player's track-info fields, then
 * opens dialog 2. It closes dialog 3 and resets first, and every field is assigned on both
 * branches, so none keeps a value from an earlier track. The showing flag is set before
 * prepareTrackInfoDialog, and the dialog is shown last.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587958235_d8634d9201_TrackInfoCallback implements TrackInfoCallback {

    final Audioplayer_1587958235_d8634d9201 player;
    final AudioItem item;

    Audioplayer_1587958235_d8634d9201_TrackInfoCallback(Audioplayer_1587958235_d8634d9201 paramAudioplayer, AudioItem paramAudioItem) {
        this.player = paramAudioplayer;
        this.item = paramAudioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo paramTrackInfo) {
        this.player.removeDialog(3);
        Audioplayer_1587958235_d8634d9201.resetTrackInfo(this.player);
        this.player.trackInfoTitle = this.item.title;
        // A null result leaves artist, album and genre empty. Title and URL always come from the
        // item, and the comment is always cleared.
        if (paramTrackInfo != null) {
            this.player.trackInfoArtist = paramTrackInfo.artist;
            this.player.trackInfoAlbum = paramTrackInfo.album;
            this.player.trackInfoGenre = paramTrackInfo.genre;
        } else {
            this.player.trackInfoArtist = "";
            this.player.trackInfoAlbum = "";
            this.player.trackInfoGenre = "";
        }
        this.player.trackInfoComment = "";
        this.player.trackInfoUrl = this.item.path;
        Audioplayer_1587958235_d8634d9201.updateTrackInfo(this.player);
        this.player.showingTrackInfo = true;
        // This is the reverse of the no-info runnable, which prepares the dialog before it fills
        // the fields.
        Audioplayer_1587958235_d8634d9201.prepareTrackInfoDialog(this.player);
        this.player.showDialog(2);
    }

}
