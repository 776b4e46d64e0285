/*
 * Player activity whose track-info flow runs through four package-private classes bound to it. The
 * fetch callback writes fetchErrorMessage. The track-info callback and the no-info runnable fill
 * the dialog fields, set showingTrackInfo and show dialog 2. The error runnable only removes
 * dialog 3 and shows a toast. getTrackInfoText reads the same fields back through joinInfo, and
 * the playlist and load intent go through Audioplayer_1587951512_2d3af73abd_PlaylistManager's
 * statics.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587951512_2d3af73abd_PlaylistManager, with its own callbacks
 * Audioplayer_1587951512_2d3af73abd_ResultCallback, _TrackInfoCallback, _ShowTrackInfoRunnable
 * and _ErrorRunnable.
 */
public class Audioplayer_1587951512_2d3af73abd extends AudioplayerActivity {

    /**
     * These fields have package access so the callback classes can assign them directly, and they
     * start as null until a callback fills them.
     */
    String fetchErrorMessage, dialogTitle, dialogArtist, dialogAlbum, dialogGenre, dialogComment, dialogPath;
    /**
     * Set to true just before dialog 2 is shown, by both the track-info callback and the no-info
     * runnable.
     */
    boolean showingTrackInfo;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587951512_2d3af73abd_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587951512_2d3af73abd_PlaylistManager.getPreferenceKeyPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587951512_2d3af73abd_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587951512_2d3af73abd_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_1587951512_2d3af73abd_ResultCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587951512_2d3af73abd_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587951512_2d3af73abd_ShowTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587951512_2d3af73abd_ErrorRunnable(this);
    }

    @Override
    protected String getTrackInfoText() {
        return joinInfo(dialogTitle, dialogArtist, dialogAlbum, dialogGenre, dialogComment, dialogPath);
    }

    /**
     * The callback classes reach the activity's base-class steps through these static helpers, and
     * each helper only forwards to the matching instance method on act.
     */
    static void applyTrackResult(Audioplayer_1587951512_2d3af73abd act, AudioItem item, TrackResult result) {
        act.handleTrackResult(item, result);
    }

    static void resetDialogState(Audioplayer_1587951512_2d3af73abd act) {
        act.finishTrackInfoRequest();
    }

    static void refreshTrackFields(Audioplayer_1587951512_2d3af73abd act) {
        act.applyTrackInfo();
    }

    static void prepareDialog(Audioplayer_1587951512_2d3af73abd act) {
        act.prepareTrackInfoDialog();
    }
}
