package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587955152_4328d8ddae_PlaylistManager, with its own callbacks
 * Audioplayer_1587955152_4328d8ddae$16-$19.
 */
public class Audioplayer_1587955152_4328d8ddae extends AudioplayerActivity {

    String errorMessage, infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation;
    boolean trackInfoLoaded;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587955152_4328d8ddae_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587955152_4328d8ddae_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587955152_4328d8ddae_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587955152_4328d8ddae_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_1587955152_4328d8ddae$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587955152_4328d8ddae$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587955152_4328d8ddae$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587955152_4328d8ddae$19(this);
    }

    @Override
    protected String getTrackInfoText() {
        return joinInfo(infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation);
    }

    static void access$3300(Audioplayer_1587955152_4328d8ddae act, AudioItem item, TrackResult result) {
        act.handleTrackResult(item, result);
    }

    static void access$5300(Audioplayer_1587955152_4328d8ddae act) {
        act.finishTrackInfoRequest();
    }

    static void access$5100(Audioplayer_1587955152_4328d8ddae act) {
        act.applyTrackInfo();
    }

    static void access$5500(Audioplayer_1587955152_4328d8ddae act) {
        act.prepareTrackInfoDialog();
    }
}
