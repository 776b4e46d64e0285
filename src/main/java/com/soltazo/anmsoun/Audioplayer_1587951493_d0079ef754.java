/*
 * Connects the shared player activity to Audioplayer_1587951493_d0079ef754_PlaylistManager and to
 * this package's callback classes. Playlist calls go to the manager's buildLoadIntent,
 * getActionPrefix, getLoadedPlaylist and setLoadedPlaylist. Each callback factory builds a new
 * object holding this activity and, where one is given, the item. The callbacks fill the info
 * fields and showingTrackInfo, and getTrackInfoText joins the fields.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587951493_d0079ef754_PlaylistManager, with its own callbacks
 * Audioplayer_1587951493_d0079ef754_ResultCallback, _TrackInfoCallback, _ShowTrackInfoRunnable
 * and _ErrorRunnable.
 */
public class Audioplayer_1587951493_d0079ef754 extends AudioplayerActivity {

    /**
     * errorMessage takes the message of an onError with code -3 or -1. The other six are the info
     * fields, which the callbacks set together, using empty strings for missing tags.
     */
    String errorMessage, infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoPath;
    boolean showingTrackInfo;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587951493_d0079ef754_PlaylistManager.buildLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587951493_d0079ef754_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587951493_d0079ef754_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587951493_d0079ef754_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_1587951493_d0079ef754_ResultCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587951493_d0079ef754_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587951493_d0079ef754_ShowTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587951493_d0079ef754_ErrorRunnable(this);
    }

    @Override
    protected String getTrackInfoText() {
        // The fields are joined in the order title, artist, album, genre, comment, path.
        return joinInfo(infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoPath);
    }
}
