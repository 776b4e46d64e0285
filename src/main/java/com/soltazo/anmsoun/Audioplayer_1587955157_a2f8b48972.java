/*
 * Connects AudioplayerActivity to one playlist manager and one set of callback classes. Each
 * factory method returns a new object that holds this activity and, where one is given, the
 * AudioItem. The track-info callback and the fallback write the info fields declared here and then
 * show dialog 2. Playlist state and load intents go to static methods of the matching
 * PlaylistManager.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587955157_a2f8b48972_PlaylistManager, with its own callbacks
 * Audioplayer_1587955157_a2f8b48972_ResultCallback, _TrackInfoCallback, _ShowTrackInfoRunnable
 * and _ErrorRunnable.
 */
public class Audioplayer_1587955157_a2f8b48972 extends AudioplayerActivity {

    /**
     * errorMessage is written by the result callback for codes -3 and -1 only. The six info fields
     * hold year rather than genre, and infoPath always comes from the item's path.
     */
    String errorMessage, infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoPath;
    /**
     * Set to true by the track-info callback and by the fallback before dialog 2 is shown.
     */
    boolean showingInfo;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587955157_a2f8b48972_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587955157_a2f8b48972_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587955157_a2f8b48972_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587955157_a2f8b48972_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_1587955157_a2f8b48972_ResultCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587955157_a2f8b48972_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587955157_a2f8b48972_ShowTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587955157_a2f8b48972_ErrorRunnable(this);
    }

    @Override
    protected String getTrackInfoText() {
        // Fields are joined in this order: title, artist, album, year, comment, path. Fields that
        // nothing has written yet are still null.
        return joinInfo(infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoPath);
    }
}
