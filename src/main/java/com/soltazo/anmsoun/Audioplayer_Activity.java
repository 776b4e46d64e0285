/*
 * Connects the shared player screen to one playlist manager and to its own callback classes. Load
 * intents, the action prefix and the current playlist all go through
 * Audioplayer_1587959023_49132067e9_PlaylistManager. Each create method builds a callback bound to
 * this activity and the given item. The callbacks write the fields below and then call back in
 * through the package-private wrappers at the end, which forward to base methods.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587959023_49132067e9_PlaylistManager, with its own callbacks
 * Audioplayer_Activity_ResultCallback, _TrackInfoCallback, _ShowTrackInfoRunnable
 * and _ErrorRunnable.
 */
public class Audioplayer_Activity extends AudioplayerActivity {

    /**
     * Written by the callbacks; trackErrorMessage is written only by the result callback, for
     * error codes -3 and -1.
     */
    String trackErrorMessage, infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoPath;
    boolean trackInfoShown;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587959023_49132067e9_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587959023_49132067e9_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587959023_49132067e9_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587959023_49132067e9_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_Activity_ResultCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_Activity_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_Activity_ShowTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_Activity_ErrorRunnable(this);
    }

    @Override
    protected String getTrackInfoText() {
        // The fields go to joinInfo in this order; after a callback runs, any of them may be
        // empty.
        return joinInfo(infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoPath);
    }

    void processTrack(AudioItem item, TrackResult result) {
        handleTrackResult(item, result);
    }

    void finishTrackLookup() {
        finishTrackInfoRequest();
    }

    void buildInfoText() {
        applyTrackInfo();
    }

    void removeInfoDialog() {
        prepareTrackInfoDialog();
    }
}
