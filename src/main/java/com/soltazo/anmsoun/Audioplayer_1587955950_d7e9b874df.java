/*
 * Player activity that plugs Audioplayer_1587955950_d7e9b874df_PlaylistManager and its own
 * callback classes into AudioplayerActivity. Playlist lookups and load intents go through the
 * manager's static methods. Each callback factory returns a new object bound to this instance and,
 * where one is given, to one AudioItem.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587955950_d7e9b874df_PlaylistManager, with its own callbacks
 * Audioplayer_1587955950_d7e9b874df_ResultCallback, _TrackInfoCallback, _ShowTrackInfoRunnable
 * and _ErrorRunnable.
 */
public class Audioplayer_1587955950_d7e9b874df extends AudioplayerActivity {

    /**
     * lastErrorMessage is written by the result callback when it receives code -3 or -1.
     */
    String lastErrorMessage, infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoDescription;
    boolean infoReady;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587955950_d7e9b874df_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        // This is the manager's ACTION_PREFIX constant, which starts every action the service
        // accepts and every broadcast it sends.
        return Audioplayer_1587955950_d7e9b874df_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587955950_d7e9b874df_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587955950_d7e9b874df_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_1587955950_d7e9b874df_ResultCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587955950_d7e9b874df_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587955950_d7e9b874df_ShowTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587955950_d7e9b874df_ErrorRunnable(this);
    }

    @Override
    protected String getTrackInfoText() {
        // Joined in this order: title, artist, album, year, comment, description.
        return joinInfo(infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoDescription);
    }
}
