package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587985257_7b1b5dfaab_PlaylistManager, with its own callbacks
 * Audioplayer_1587985257_7b1b5dfaab$16-$19.
 */
public class Audioplayer_1587985257_7b1b5dfaab extends AudioplayerActivity {

    String fetchErrorMessage, infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoDescription;
    boolean trackInfoShown;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587985257_7b1b5dfaab_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587985257_7b1b5dfaab_PlaylistManager.getPackagePrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587985257_7b1b5dfaab_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587985257_7b1b5dfaab_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_1587985257_7b1b5dfaab$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587985257_7b1b5dfaab$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587985257_7b1b5dfaab$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587985257_7b1b5dfaab$19(this);
    }

    @Override
    protected String getTrackInfoText() {
        return joinInfo(infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoDescription);
    }

    static void access$3300(Audioplayer_1587985257_7b1b5dfaab act, AudioItem item, TrackResult result) {
        act.handleTrackResult(item, result);
    }

    static void access$5300(Audioplayer_1587985257_7b1b5dfaab act) {
        act.finishTrackInfoRequest();
    }

    static void access$5100(Audioplayer_1587985257_7b1b5dfaab act) {
        act.applyTrackInfo();
    }

    static void access$5500(Audioplayer_1587985257_7b1b5dfaab act) {
        act.prepareTrackInfoDialog();
    }
}
