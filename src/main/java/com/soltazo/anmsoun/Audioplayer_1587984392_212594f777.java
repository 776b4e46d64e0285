/*
 * Ties AudioplayerActivity to its own playlist manager and gives the base, for each item, a result
 * callback, a track-info callback, a runnable for when no info is found, and an error runnable.
 * Those objects write the string fields below. They then reach back into the activity through the
 * static helpers, which forward to the base's methods. getTrackInfoText joins the fields for the
 * base.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587984392_212594f777_PlaylistManager, with its own callbacks
 * Audioplayer_1587984392_212594f777_ResultCallback, _TrackInfoCallback, _ShowTrackInfoRunnable
 * and _ErrorRunnable.
 */
public class Audioplayer_1587984392_212594f777 extends AudioplayerActivity {

    /**
     * These fields are package-private so the callback classes can write them. Both info paths
     * reset the request before filling the fields. errorMessage is written only by
     * ResultCallback.onError, for codes -3 and -1.
     */
    String errorMessage, itemName, infoTitle, infoArtist, infoAlbum, infoComment, itemDetail;
    /**
     * Set true by both info paths after updateDisplay, just before showDialog(2).
     */
    boolean infoLoaded;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587984392_212594f777_PlaylistManager.newLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587984392_212594f777_PlaylistManager.getPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587984392_212594f777_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587984392_212594f777_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_1587984392_212594f777_ResultCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587984392_212594f777_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587984392_212594f777_ShowTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587984392_212594f777_ErrorRunnable(this);
    }

    @Override
    protected String getTrackInfoText() {
        // Passes the six info fields in this order. errorMessage and infoLoaded are not part of
        // the text.
        return joinInfo(itemName, infoTitle, infoArtist, infoAlbum, infoComment, itemDetail);
    }

    /**
     * These helpers exist so the separate callback classes can call the base's methods. Their
     * names differ from what they call: resetTrackFields runs finishTrackInfoRequest, and
     * removeInfoDialog runs prepareTrackInfoDialog.
     */
    static void applyTrackResult(Audioplayer_1587984392_212594f777 act, AudioItem item, TrackResult result) {
        act.handleTrackResult(item, result);
    }

    static void resetTrackFields(Audioplayer_1587984392_212594f777 act) {
        act.finishTrackInfoRequest();
    }

    static void updateDisplay(Audioplayer_1587984392_212594f777 act) {
        act.applyTrackInfo();
    }

    static void removeInfoDialog(Audioplayer_1587984392_212594f777 act) {
        act.prepareTrackInfoDialog();
    }
}
