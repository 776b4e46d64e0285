package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587958235_d8634d9201_PlaylistManager, with its own callbacks
 * Audioplayer_1587958235_d8634d9201$16-$19.
 */
public class Audioplayer_1587958235_d8634d9201 extends AudioplayerActivity {

    String lastErrorMessage, trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoGenre, trackInfoComment, trackInfoUrl;
    boolean showingTrackInfo;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587958235_d8634d9201_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587958235_d8634d9201_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587958235_d8634d9201_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587958235_d8634d9201_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_1587958235_d8634d9201$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587958235_d8634d9201$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587958235_d8634d9201$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587958235_d8634d9201$19(this);
    }

    @Override
    protected String getTrackInfoText() {
        return joinInfo(trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoGenre, trackInfoComment, trackInfoUrl);
    }

    static void access$3300(Audioplayer_1587958235_d8634d9201 act, AudioItem item, TrackResult result) {
        act.handleTrackResult(item, result);
    }

    static void access$5300(Audioplayer_1587958235_d8634d9201 act) {
        act.finishTrackInfoRequest();
    }

    static void access$5100(Audioplayer_1587958235_d8634d9201 act) {
        act.applyTrackInfo();
    }

    static void access$5500(Audioplayer_1587958235_d8634d9201 act) {
        act.prepareTrackInfoDialog();
    }
}
