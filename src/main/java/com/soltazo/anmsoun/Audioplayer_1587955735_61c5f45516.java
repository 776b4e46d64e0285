/*
 * Connects AudioplayerActivity to one playlist manager and supplies its callbacks. Unlike the
 * other screens, the callbacks reach the inherited helpers through four package-private instance
 * methods declared here, not through static helpers. The no-info and error factories return
 * TrackInfoRefresher and TrackInfoFailureNotifier. Playlist state and load intents are delegated
 * to the PlaylistManager's static methods.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587955735_61c5f45516_PlaylistManager, with its own callbacks
 * Audioplayer_1587955735_61c5f45516_ResultCallback, _TrackInfoCallback, TrackInfoRefresher and
 * TrackInfoFailureNotifier.
 */
public class Audioplayer_1587955735_61c5f45516 extends AudioplayerActivity {

    /**
     * mTrackPath and mTrackTitle come from the AudioItem, while mInfoTitle, mInfoArtist and
     * mInfoAlbum come from TrackInfo. A track can therefore carry two separate titles.
     */
    String mErrorMessage, mTrackPath, mInfoTitle, mInfoArtist, mInfoAlbum, mInfoComment, mTrackTitle;
    boolean mTrackInfoShown;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587955735_61c5f45516_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587955735_61c5f45516_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587955735_61c5f45516_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587955735_61c5f45516_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_1587955735_61c5f45516_ResultCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587955735_61c5f45516_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new TrackInfoRefresher(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new TrackInfoFailureNotifier(this);
    }

    @Override
    protected String getTrackInfoText() {
        // The order here puts the path first and the item's title last.
        return joinInfo(mTrackPath, mInfoTitle, mInfoArtist, mInfoAlbum, mInfoComment, mTrackTitle);
    }

    /**
     * Used by the result callback. It passes the item and the result unchanged to
     * handleTrackResult.
     */
    void displayTrackInfo(AudioItem item, TrackResult result) {
        handleTrackResult(item, result);
    }

    /**
     * The track-info callback calls this right after removing dialog 3 and before writing any
     * field. It runs finishTrackInfoRequest.
     */
    void finishTrackLookup() {
        finishTrackInfoRequest();
    }

    /**
     * The track-info callback calls this once all fields are filled. It runs applyTrackInfo.
     */
    void buildInfoText() {
        applyTrackInfo();
    }

    /**
     * The track-info callback calls this just before showDialog(2). It runs prepareTrackInfoDialog
     * and nothing else.
     */
    void removeInfoDialog() {
        prepareTrackInfoDialog();
    }
}
