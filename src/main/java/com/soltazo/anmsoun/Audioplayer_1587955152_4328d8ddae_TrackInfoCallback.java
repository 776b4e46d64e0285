/*
 * Fills the owner activity's info fields for one AudioItem when a track-info lookup answers, then
 * shows dialog 2. The item is captured at construction, so title and location always come from it,
 * while artist, album and genre come from the TrackInfo when one is given.
 */
package com.soltazo.anmsoun;

final class Audioplayer_1587955152_4328d8ddae_TrackInfoCallback implements TrackInfoCallback {
    final Audioplayer_1587955152_4328d8ddae owner;
    final AudioItem item;

    Audioplayer_1587955152_4328d8ddae_TrackInfoCallback(Audioplayer_1587955152_4328d8ddae owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed first, so it is already closed when dialog 2 opens at the end.
        this.owner.removeDialog(3);
        Audioplayer_1587955152_4328d8ddae.resetTrackInfo(this.owner);
        this.owner.infoTitle = this.item.title;
        // A null trackInfo clears artist, album and genre, so values from an earlier track are not
        // shown.
        if (trackInfo != null) {
            this.owner.infoArtist = trackInfo.artist;
            this.owner.infoAlbum = trackInfo.album;
            this.owner.infoGenre = trackInfo.genre;
        } else {
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoGenre = "";
        }
        // infoComment is emptied on every call, because no TrackInfo field is copied into it.
        this.owner.infoComment = "";
        this.owner.infoLocation = this.item.path;
        Audioplayer_1587955152_4328d8ddae.updateTrackInfo(this.owner);
        // Set before showDialog(2), with the info fields already filled in.
        this.owner.trackInfoLoaded = true;
        // prepareTrackInfoDialog runs only after every info field is set and updateTrackInfo has
        // run.
        Audioplayer_1587955152_4328d8ddae.prepareTrackInfoDialog(this.owner);
        this.owner.showDialog(2);
    }
}
