/*
 * Player activity wired to Audioplayer_1587958235_d8634d9201_PlaylistManager for the load intent,
 * action prefix and current playlist. It is also wired to its own result, track-info, no-info and
 * error callbacks. Each callback is given this activity and, except the error one, the item. The
 * result callback writes lastErrorMessage here, and getTrackInfoText joins the trackInfo fields.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587958235_d8634d9201_PlaylistManager, with its own callbacks
 * Audioplayer_1587958235_d8634d9201_ResultCallback, _TrackInfoCallback, _ShowTrackInfoRunnable
 * and _ErrorRunnable.
 */
public class Audioplayer_1587958235_d8634d9201 extends AudioplayerActivity {

    /**
     * Package-private so callbacks in this package can write them. lastErrorMessage holds the
     * message of the most recent error with code -3 or -1.
     */
    String lastErrorMessage, trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoGenre, trackInfoComment, trackInfoUrl;
    boolean showingTrackInfo;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587958235_d8634d9201_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587958235_d8634d9201_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587958235_d8634d9201_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587958235_d8634d9201_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_1587958235_d8634d9201_ResultCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587958235_d8634d9201_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587958235_d8634d9201_ShowTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587958235_d8634d9201_ErrorRunnable(this);
    }

    @Override
    protected String getTrackInfoText() {
        // The order is title, artist, album, genre, comment, url, so the joined text ends with
        // trackInfoUrl; any field never set is passed as null.
        return joinInfo(trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoGenre, trackInfoComment, trackInfoUrl);
    }
}
