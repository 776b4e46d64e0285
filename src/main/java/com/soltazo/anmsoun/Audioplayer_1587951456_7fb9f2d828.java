package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of PlaylistManager, with its own callbacks
 * Audioplayer_1587951456_7fb9f2d828$16-$19.
 */
public class Audioplayer_1587951456_7fb9f2d828 extends AudioplayerActivity {

    String errorMessage, trackUrl, trackTitle, trackArtist, trackAlbum, trackComment, trackDescription;
    boolean showTrackDialog;

    @Override
    protected Intent createLoadIntent(String filename) {
        return PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_1587951456_7fb9f2d828$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587951456_7fb9f2d828$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587951456_7fb9f2d828$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587951456_7fb9f2d828$19(this);
    }

    @Override
    protected String getTrackInfoText() {
        return joinInfo(trackUrl, trackTitle, trackArtist, trackAlbum, trackComment, trackDescription);
    }

    static void access$3300(Audioplayer_1587951456_7fb9f2d828 act, AudioItem item, TrackResult result) {
        act.handleTrackResult(item, result);
    }

    static void access$5300(Audioplayer_1587951456_7fb9f2d828 act) {
        act.finishTrackInfoRequest();
    }

    static void access$5100(Audioplayer_1587951456_7fb9f2d828 act) {
        act.applyTrackInfo();
    }

    static void access$5500(Audioplayer_1587951456_7fb9f2d828 act) {
        act.prepareTrackInfoDialog();
    }
}
