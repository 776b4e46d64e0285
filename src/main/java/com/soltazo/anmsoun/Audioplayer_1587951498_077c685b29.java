/*
 * Attaches the shared player activity to AudioplayerPlaylistManager, whose static methods supply
 * the load intent, the action prefix and the current playlist. It also attaches this package's
 * callback classes, each created fresh with this activity. The callbacks fill the info fields and
 * infoReady, and getTrackInfoText joins the fields.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of AudioplayerPlaylistManager, with its own callbacks
 * Audioplayer_1587951498_077c685b29_ResultCallback, _TrackInfoCallback, _ShowTrackInfoRunnable
 * and _ErrorRunnable.
 */
public class Audioplayer_1587951498_077c685b29 extends AudioplayerActivity {

    /**
     * errorMessage stores the message of an onError with code -3 or -1, and infoLocation receives
     * the item's path.
     */
    String errorMessage, infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation;
    boolean infoReady;

    @Override
    protected Intent createLoadIntent(String filename) {
        return AudioplayerPlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return AudioplayerPlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return AudioplayerPlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        AudioplayerPlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_1587951498_077c685b29_ResultCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587951498_077c685b29_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587951498_077c685b29_ShowTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587951498_077c685b29_ErrorRunnable(this);
    }

    @Override
    protected String getTrackInfoText() {
        // The fields are joined in the order title, artist, album, genre, comment, location.
        return joinInfo(infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation);
    }
}
