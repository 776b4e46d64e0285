package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of AudioplayerPlaylistManager, with its own callbacks
 * Audioplayer_1587951498_077c685b29$16-$19.
 */
public class Audioplayer_1587951498_077c685b29 extends AudioplayerActivity {

    String errorMessage, infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation;
    boolean infoReady;

    @Override
    protected Intent createLoadIntent(String filename) {
        return AudioplayerPlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return AudioplayerPlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return AudioplayerPlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        AudioplayerPlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_1587951498_077c685b29$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587951498_077c685b29$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587951498_077c685b29$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587951498_077c685b29$19(this);
    }

    @Override
    protected String getTrackInfoText() {
        return joinInfo(infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation);
    }

    static void access$3300(Audioplayer_1587951498_077c685b29 act, AudioItem item, TrackResult result) {
        act.handleTrackResult(item, result);
    }

    static void access$5300(Audioplayer_1587951498_077c685b29 act) {
        act.finishTrackInfoRequest();
    }

    static void access$5100(Audioplayer_1587951498_077c685b29 act) {
        act.applyTrackInfo();
    }

    static void access$5500(Audioplayer_1587951498_077c685b29 act) {
        act.prepareTrackInfoDialog();
    }
}
