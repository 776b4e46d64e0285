/*
 * Player screen bound to Audioplayer_1587951139_f6f1e0b97d_PlaylistManager, with track fields
 * named info* that its callbacks fill. The callbacks hold the activity and call the four static
 * helpers, which forward to the base's handleTrackResult, finishTrackInfoRequest, applyTrackInfo
 * and prepareTrackInfoDialog. The helper names differ from the methods they call: prepareTrackInfo
 * calls applyTrackInfo, and refreshViews calls prepareTrackInfoDialog.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587951139_f6f1e0b97d_PlaylistManager, with its own callbacks
 * Audioplayer_1587951139_f6f1e0b97d_ResultCallback, _TrackInfoCallback, _ShowTrackInfoRunnable
 * and _ErrorRunnable.
 */
public class Audioplayer_1587951139_f6f1e0b97d extends AudioplayerActivity {

    /**
     * lookupError takes error messages for codes -3 and -1. The other six are written by the
     * callbacks and read by getTrackInfoText.
     */
    String lookupError, infoPath, infoArtist, infoAlbum, infoGenre, infoComment, infoTitle;
    boolean infoReady;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587951139_f6f1e0b97d_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587951139_f6f1e0b97d_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587951139_f6f1e0b97d_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587951139_f6f1e0b97d_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_1587951139_f6f1e0b97d_ResultCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587951139_f6f1e0b97d_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587951139_f6f1e0b97d_ShowTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587951139_f6f1e0b97d_ErrorRunnable(this);
    }

    @Override
    protected String getTrackInfoText() {
        // The path is joined first and the item's title last.
        return joinInfo(infoPath, infoArtist, infoAlbum, infoGenre, infoComment, infoTitle);
    }

    /**
     * It has the same name as the two-argument instance method it calls, and the different
     * parameter count keeps the call from recursing.
     */
    static void handleTrackResult(Audioplayer_1587951139_f6f1e0b97d act, AudioItem item, TrackResult result) {
        act.handleTrackResult(item, result);
    }

    static void stopTrackLookup(Audioplayer_1587951139_f6f1e0b97d act) {
        act.finishTrackInfoRequest();
    }

    static void prepareTrackInfo(Audioplayer_1587951139_f6f1e0b97d act) {
        act.applyTrackInfo();
    }

    static void refreshViews(Audioplayer_1587951139_f6f1e0b97d act) {
        act.prepareTrackInfoDialog();
    }
}
