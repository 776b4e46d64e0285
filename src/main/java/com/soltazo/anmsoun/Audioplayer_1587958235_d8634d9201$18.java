package com.soltazo.anmsoun;

final class Audioplayer_1587958235_d8634d9201$18 implements Runnable {

    final Audioplayer_1587958235_d8634d9201 player;
    final AudioItem item;

    Audioplayer_1587958235_d8634d9201$18(Audioplayer_1587958235_d8634d9201 paramAudioplayer_1587958235_d8634d9201, AudioItem paramAudioItem) {
        this.player = paramAudioplayer_1587958235_d8634d9201;
        this.item = paramAudioItem;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audioplayer_1587958235_d8634d9201.access$5300(this.player);
        Audioplayer_1587958235_d8634d9201.access$5500(this.player);
        this.player.trackInfoTitle = this.item.title;
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoGenre = "";
        this.player.trackInfoComment = "";
        this.player.trackInfoUrl = this.item.path;
        Audioplayer_1587958235_d8634d9201.access$5100(this.player);
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }

}
