package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587958238_feb86026c0_PlaylistManager, with its own callbacks
 * Audioplayer_1587958238_feb86026c0$16-$19.
 */
public class Audioplayer_1587958238_feb86026c0 extends AudioplayerActivity {

    String errorMessage, trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoGenre, trackInfoComment, trackInfoUrl;
    boolean trackInfoShown;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587958238_feb86026c0_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587958238_feb86026c0_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587958238_feb86026c0_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587958238_feb86026c0_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_1587958238_feb86026c0$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587958238_feb86026c0$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587958238_feb86026c0$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587958238_feb86026c0$19(this);
    }

    @Override
    protected String getTrackInfoText() {
        return joinInfo(trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoGenre, trackInfoComment, trackInfoUrl);
    }

    static void access$3300(Audioplayer_1587958238_feb86026c0 act, AudioItem item, TrackResult result) {
        act.handleTrackResult(item, result);
    }

    static void access$5300(Audioplayer_1587958238_feb86026c0 act) {
        act.finishTrackInfoRequest();
    }

    static void access$5100(Audioplayer_1587958238_feb86026c0 act) {
        act.applyTrackInfo();
    }

    static void access$5500(Audioplayer_1587958238_feb86026c0 act) {
        act.prepareTrackInfoDialog();
    }
}
