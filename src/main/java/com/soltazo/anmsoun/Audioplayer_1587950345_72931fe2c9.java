/*
 * Player screen bound to Audioplayer_1587950345_72931fe2c9_PlaylistManager for load intents, the
 * action prefix and the current playlist. It declares no static forwarding helpers. Its callbacks
 * call the static onTrackResult, resetTrackInfo, prepareTrackInfoDialog and updateTrackInfo
 * through this class name, and fill the track fields declared here.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587950345_72931fe2c9_PlaylistManager, with its own callbacks
 * Audioplayer_1587950345_72931fe2c9_ResultCallback, _TrackInfoCallback, _ShowTrackInfoRunnable
 * and _ErrorRunnable.
 */
public class Audioplayer_1587950345_72931fe2c9 extends AudioplayerActivity {

    /**
     * lookupError is set by the result callback for codes -3 and -1. Of the rest, trackYear holds
     * the year where other screens hold a genre, and all six are joined by getTrackInfoText.
     */
    String lookupError, trackTitle, trackArtist, trackAlbum, trackYear, trackComment, trackPath;
    /**
     * Set to true by both the callback and the no-info runnable before dialog 2 is shown.
     */
    boolean trackInfoReady;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587950345_72931fe2c9_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587950345_72931fe2c9_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587950345_72931fe2c9_PlaylistManager.getPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587950345_72931fe2c9_PlaylistManager.setPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_1587950345_72931fe2c9_ResultCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587950345_72931fe2c9_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587950345_72931fe2c9_ShowTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587950345_72931fe2c9_ErrorRunnable(this);
    }

    @Override
    protected String getTrackInfoText() {
        return joinInfo(trackTitle, trackArtist, trackAlbum, trackYear, trackComment, trackPath);
    }
}
