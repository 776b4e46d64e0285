/*
 * Binds AudioplayerActivity's hooks to Audioplayer_1587955956_9165ba2fb5_PlaylistManager for load
 * intents, the action prefix and the current playlist. It also binds them to four callback classes
 * for fetch results and track info. Each create method returns a new callback bound to this
 * activity and, where given, the item, so every request gets its own instance.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587955956_9165ba2fb5_PlaylistManager, with the base's callbacks TrackResultHandler, TrackInfoTask,
 * EmptyTrackInfoTask and TrackInfoToastTask.
 */
public class Audioplayer_1587955956_9165ba2fb5 extends AudioplayerActivity {

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587955956_9165ba2fb5_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587955956_9165ba2fb5_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587955956_9165ba2fb5_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587955956_9165ba2fb5_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new TrackResultHandler(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new TrackInfoTask(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new EmptyTrackInfoTask(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new TrackInfoToastTask(this);
    }

    @Override
    protected String getTrackInfoText() {
        // trackTitle and the other five fields are not declared in this class, so they are
        // inherited. The argument order sets the order passed to joinInfo, ending with trackPath.
        return joinInfo(trackTitle, trackArtist, trackAlbum, trackYear, trackComment, trackPath);
    }
}
