/*
 * Connects AudioplayerActivity to one playlist manager and one set of callback classes, each
 * created with this activity and, where one is given, the AudioItem. Playlist state and load
 * intents are delegated to static methods of the matching PlaylistManager. Four static helpers at
 * the end take the activity as their first argument and forward to the inherited instance methods,
 * so code holding only a reference can trigger those steps.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587955945_8076014287_PlaylistManager, with its own callbacks
 * Audioplayer_1587955945_8076014287_ResultCallback, _TrackInfoCallback, _ShowTrackInfoRunnable
 * and _ErrorRunnable.
 */
public class Audioplayer_1587955945_8076014287 extends AudioplayerActivity {

    /**
     * fetchErrorMessage holds a fetch error message. The six audio fields hold title, artist,
     * album, year, genre and path, and audioInfoShown marks whether the info has been shown.
     */
    String fetchErrorMessage, audioItemTitle, audioArtist, audioAlbum, audioYear, audioGenre, audioPath;
    boolean audioInfoShown;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587955945_8076014287_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587955945_8076014287_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587955945_8076014287_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587955945_8076014287_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_1587955945_8076014287_ResultCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587955945_8076014287_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587955945_8076014287_ShowTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587955945_8076014287_ErrorRunnable(this);
    }

    @Override
    protected String getTrackInfoText() {
        // Joined in the order title, artist, album, year, genre, path. Unset fields are still
        // null.
        return joinInfo(audioItemTitle, audioArtist, audioAlbum, audioYear, audioGenre, audioPath);
    }

    /**
     * A static overload that takes the activity first. It passes the item and the result unchanged
     * to the instance handleTrackResult.
     */
    static void handleTrackResult(Audioplayer_1587955945_8076014287 act, AudioItem item, TrackResult result) {
        act.handleTrackResult(item, result);
    }

    /**
     * Runs finishTrackInfoRequest on the given activity and does nothing more.
     */
    static void finishTrackLookup(Audioplayer_1587955945_8076014287 act) {
        act.finishTrackInfoRequest();
    }

    /**
     * Runs applyTrackInfo on the given activity.
     */
    static void buildInfoText(Audioplayer_1587955945_8076014287 act) {
        act.applyTrackInfo();
    }

    /**
     * Runs prepareTrackInfoDialog on the given activity. No dialog is removed here.
     */
    static void removeInfoDialog(Audioplayer_1587955945_8076014287 act) {
        act.prepareTrackInfoDialog();
    }
}
