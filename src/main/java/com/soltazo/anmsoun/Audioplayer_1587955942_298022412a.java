package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587955942_298022412a_PlaylistManager, with its own callbacks
 * Audioplayer_1587955942_298022412a$16-$19.
 */
public class Audioplayer_1587955942_298022412a extends AudioplayerActivity {

    String fetchErrorMessage, trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoComment, trackInfoUrl;
    boolean trackInfoReady;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587955942_298022412a_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587955942_298022412a_PlaylistManager.getPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587955942_298022412a_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587955942_298022412a_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_1587955942_298022412a$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587955942_298022412a$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587955942_298022412a$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587955942_298022412a$19(this);
    }

    @Override
    protected String getTrackInfoText() {
        return joinInfo(trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoComment, trackInfoUrl);
    }

    static void access$3300(Audioplayer_1587955942_298022412a act, AudioItem item, TrackResult result) {
        act.handleTrackResult(item, result);
    }

    static void access$5300(Audioplayer_1587955942_298022412a act) {
        act.finishTrackInfoRequest();
    }

    static void access$5100(Audioplayer_1587955942_298022412a act) {
        act.applyTrackInfo();
    }

    static void access$5500(Audioplayer_1587955942_298022412a act) {
        act.prepareTrackInfoDialog();
    }
}
