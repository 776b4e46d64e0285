/*
 * Player activity that routes AudioplayerActivity's hooks to
 * Audioplayer_1587955959_4d3a495269_PlaylistManager and to its own callback classes, and holds the
 * state those callbacks share. The result callback writes errorMessage. The track-info callback
 * and the no-info runnable fill the info fields and set trackInfoPending before showing dialog 2.
 * getTrackInfoText reads the same fields back.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587955959_4d3a495269_PlaylistManager, with its own callbacks
 * Audioplayer_1587955959_4d3a495269_ResultCallback, _TrackInfoCallback, _ShowTrackInfoRunnable
 * and _ErrorRunnable.
 */
public class Audioplayer_1587955959_4d3a495269 extends AudioplayerActivity {

    /**
     * Package-private so the callbacks in this package can write them. The track-info paths set
     * artist, album, year and comment to empty strings when no TrackInfo is available, rather than
     * leaving them null.
     */
    String errorMessage, infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoLocation;
    boolean trackInfoPending;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587955959_4d3a495269_PlaylistManager.newLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587955959_4d3a495269_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587955959_4d3a495269_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587955959_4d3a495269_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_1587955959_4d3a495269_ResultCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587955959_4d3a495269_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587955959_4d3a495269_ShowTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587955959_4d3a495269_ErrorRunnable(this);
    }

    @Override
    protected String getTrackInfoText() {
        // infoLocation is passed last, so after either info path has run the joined text ends with
        // item.path.
        return joinInfo(infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoLocation);
    }
}
