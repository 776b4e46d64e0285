/*
 * Player activity wired to Audioplayer_1587956646_9d88c4e7f6_PlaylistManager and to its own
 * callback classes. Those callbacks write errorMessage, the six track fields and infoLoaded on
 * this activity. The callbacks reach instance work through four static helpers that take the
 * activity explicitly. Every info path resets first, then fills the fields, then calls
 * updateDisplay before showing dialog 2.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587956646_9d88c4e7f6_PlaylistManager, with its own callbacks
 * Audioplayer_1587956646_9d88c4e7f6_ResultCallback, _TrackInfoCallback, _ShowTrackInfoRunnable
 * and _ErrorRunnable.
 */
public class Audioplayer_1587956646_9d88c4e7f6 extends AudioplayerActivity {

    /**
     * The callbacks set trackFile from item.fileName and trackUrl from item.path. Title, artist
     * and album come from TrackInfo or are blank, and trackGenre is always set blank.
     */
    String errorMessage, trackFile, trackTitle, trackArtist, trackAlbum, trackGenre, trackUrl;
    boolean infoLoaded;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587956646_9d88c4e7f6_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587956646_9d88c4e7f6_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587956646_9d88c4e7f6_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587956646_9d88c4e7f6_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_1587956646_9d88c4e7f6_ResultCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587956646_9d88c4e7f6_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587956646_9d88c4e7f6_ShowTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587956646_9d88c4e7f6_ErrorRunnable(this);
    }

    @Override
    protected String getTrackInfoText() {
        // The order is file, title, artist, album, genre, url, so item.fileName leads the joined
        // text.
        return joinInfo(trackFile, trackTitle, trackArtist, trackAlbum, trackGenre, trackUrl);
    }

    /**
     * Forwards to handleTrackResult on act; the result callback uses it for every result.
     */
    static void onTrackResult(Audioplayer_1587956646_9d88c4e7f6 act, AudioItem item, TrackResult result) {
        act.handleTrackResult(item, result);
    }

    /**
     * Forwards to finishTrackInfoRequest; both info paths call it right after closing dialog 3.
     */
    static void resetTrackInfo(Audioplayer_1587956646_9d88c4e7f6 act) {
        act.finishTrackInfoRequest();
    }

    /**
     * Forwards to applyTrackInfo; callers run it only after all six track fields are set.
     */
    static void updateDisplay(Audioplayer_1587956646_9d88c4e7f6 act) {
        act.applyTrackInfo();
    }

    /**
     * Forwards to prepareTrackInfoDialog; the two info paths call it at different points relative
     * to infoLoaded.
     */
    static void updateTrackViews(Audioplayer_1587956646_9d88c4e7f6 act) {
        act.prepareTrackInfoDialog();
    }
}
