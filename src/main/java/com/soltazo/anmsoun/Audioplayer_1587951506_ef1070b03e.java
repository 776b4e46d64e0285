/*
 * Adapts the shared player activity to Audioplayer_1587951506_ef1070b03e_PlaylistManager, whose
 * static methods build the LOAD intent with its age check turned off, report the action prefix and
 * hold the process-wide current playlist. The callback factories return TrackResultListener,
 * TrackInfoListener, ResetTrackInfoTask and TrackInfoErrorTask objects built with this activity.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587951506_ef1070b03e_PlaylistManager, with its own callbacks
 * TrackResultListener, TrackInfoListener, ResetTrackInfoTask, TrackInfoErrorTask.
 */
public class Audioplayer_1587951506_ef1070b03e extends AudioplayerActivity {

    /**
     * getTrackInfoText joins the six edit fields, and fetchErrorMessage is kept apart from them.
     */
    String fetchErrorMessage, editTitle, editArtist, editAlbum, editYear, editComment, editPath;
    boolean approvingTrackInfo;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587951506_ef1070b03e_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587951506_ef1070b03e_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        // This reads a static field of the manager, so every activity instance sees the same
        // playlist.
        return Audioplayer_1587951506_ef1070b03e_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587951506_ef1070b03e_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new TrackResultListener(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new TrackInfoListener(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new ResetTrackInfoTask(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new TrackInfoErrorTask(this);
    }

    @Override
    protected String getTrackInfoText() {
        return joinInfo(editTitle, editArtist, editAlbum, editYear, editComment, editPath);
    }
}
