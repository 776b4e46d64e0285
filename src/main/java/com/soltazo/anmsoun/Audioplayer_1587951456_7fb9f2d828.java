/*
 * Player screen that routes loading, the action prefix and the current playlist through the plain
 * PlaylistManager class rather than a per-screen manager. Its callbacks call onTrackResult,
 * resetTrackInfo, prepareTrackInfoDialog and updateTrackInfo through this class name, and fill the
 * track fields declared here.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of PlaylistManager, with its own callbacks
 * Audioplayer_1587951456_7fb9f2d828_ResultCallback, _TrackInfoCallback, _ShowTrackInfoRunnable
 * and _ErrorRunnable.
 */
public class Audioplayer_1587951456_7fb9f2d828 extends AudioplayerActivity {

    /**
     * errorMessage holds error messages for codes -3 and -1. trackUrl takes the item's path, and
     * trackDescription takes its description.
     */
    String errorMessage, trackUrl, trackTitle, trackArtist, trackAlbum, trackComment, trackDescription;
    /**
     * Set to true by both the callback and the runnable before dialog 2 is shown.
     */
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
        return new Audioplayer_1587951456_7fb9f2d828_ResultCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587951456_7fb9f2d828_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587951456_7fb9f2d828_ShowTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587951456_7fb9f2d828_ErrorRunnable(this);
    }

    @Override
    protected String getTrackInfoText() {
        // The URL comes first and the description last.
        return joinInfo(trackUrl, trackTitle, trackArtist, trackAlbum, trackComment, trackDescription);
    }
}
