/*
 * Adapts the shared player activity to Audioplayer_1587951496_33c06133ad_PlaylistManager and to
 * this package's callback classes. The playlist hooks forward to the manager's static methods, and
 * each callback factory returns a new object built with this activity. Three package-private
 * wrappers, processResult, clearTrackInfo and saveTrackInfo, expose handleTrackResult,
 * finishTrackInfoRequest and applyTrackInfo under other names, so code in the same package can
 * call them.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587951496_33c06133ad_PlaylistManager, with its own callbacks
 * Audioplayer_1587951496_33c06133ad_ResultCallback, _TrackInfoCallback, _ShowTrackInfoRunnable and
 * _ErrorRunnable.
 */
public class Audioplayer_1587951496_33c06133ad extends AudioplayerActivity {

    /**
     * trackLookupMessage is kept apart from the six trackInfo fields that getTrackInfoText joins.
     */
    String trackLookupMessage, trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoGenre, trackInfoComment, trackInfoPath;
    boolean trackInfoReady;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587951496_33c06133ad_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587951496_33c06133ad_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587951496_33c06133ad_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587951496_33c06133ad_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_1587951496_33c06133ad_ResultCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587951496_33c06133ad_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587951496_33c06133ad_ShowTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587951496_33c06133ad_ErrorRunnable(this);
    }

    @Override
    protected String getTrackInfoText() {
        // Album is passed before artist here, so the joined text lists title, album, artist,
        // genre, comment, path.
        return joinInfo(trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoGenre, trackInfoComment, trackInfoPath);
    }

    /**
     * The result is forwarded unchanged, and all handling happens in handleTrackResult.
     */
    void processResult(AudioItem item, TrackResult result) {
        handleTrackResult(item, result);
    }

    void clearTrackInfo() {
        finishTrackInfoRequest();
    }

    void saveTrackInfo() {
        applyTrackInfo();
    }
}
