/*
 * Player screen that keeps its own track fields and reaches the base's track-info steps through
 * four static helpers, which its callback classes call with the activity they hold. A lookup flows
 * from createResultCallback and createTrackInfoCallback through those helpers into
 * handleTrackResult, finishTrackInfoRequest, applyTrackInfo and prepareTrackInfoDialog.
 * getTrackInfoText later joins the fields the callbacks filled.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587948672_e8e77e4789_PlaylistManager, with its own callbacks
 * Audioplayer_1587948672_e8e77e4789_ResultCallback, _TrackInfoCallback, _ShowTrackInfoRunnable
 * and _ErrorRunnable.
 */
public class Audioplayer_1587948672_e8e77e4789 extends AudioplayerActivity {

    /**
     * errorDetail is written by the result callback for error codes -3 and -1. The other six are
     * filled by the track-info callback and the no-info runnable before dialog 2 is shown.
     */
    String errorDetail, fileName, title, artist, album, genre, path;
    /**
     * Set to true by both the callback and the runnable just before dialog 2 is shown.
     */
    boolean hasTrackInfo;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587948672_e8e77e4789_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587948672_e8e77e4789_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587948672_e8e77e4789_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587948672_e8e77e4789_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_1587948672_e8e77e4789_ResultCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587948672_e8e77e4789_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587948672_e8e77e4789_ShowTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587948672_e8e77e4789_ErrorRunnable(this);
    }

    @Override
    protected String getTrackInfoText() {
        // Passes the fields in the order file name, title, artist, album, genre, path.
        return joinInfo(fileName, title, artist, album, genre, path);
    }

    static void onTrackResult(Audioplayer_1587948672_e8e77e4789 act, AudioItem item, TrackResult result) {
        act.handleTrackResult(item, result);
    }

    static void clearPendingInfo(Audioplayer_1587948672_e8e77e4789 act) {
        act.finishTrackInfoRequest();
    }

    static void refreshDisplay(Audioplayer_1587948672_e8e77e4789 act) {
        act.applyTrackInfo();
    }

    static void resetTrackState(Audioplayer_1587948672_e8e77e4789 act) {
        act.prepareTrackInfoDialog();
    }
}
