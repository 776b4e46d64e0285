/*
 * Connects AudioplayerActivity to one playlist manager and one set of callback classes. The
 * factory methods return new objects that hold this activity and, where one is given, the
 * AudioItem. The track-info callback and the fallback fill the trackInfo fields declared here and
 * open dialog 2. Playlist state, load intents and the prefix are delegated to static methods of
 * the matching PlaylistManager.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587955942_298022412a_PlaylistManager, with its own callbacks
 * Audioplayer_1587955942_298022412a_ResultCallback, _TrackInfoCallback, _ShowTrackInfoRunnable
 * and _ErrorRunnable.
 */
public class Audioplayer_1587955942_298022412a extends AudioplayerActivity {

    /**
     * fetchErrorMessage is written by the result callback for codes -3 and -1. The six trackInfo
     * fields and trackInfoReady are written by the track-info callback and by the no-info
     * runnable, and trackInfoUrl always takes the item's path.
     */
    String fetchErrorMessage, trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoComment, trackInfoUrl;
    boolean trackInfoReady;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587955942_298022412a_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        // The manager's method is named getPrefix here, and its value is returned unchanged.
        return Audioplayer_1587955942_298022412a_PlaylistManager.getPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587955942_298022412a_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587955942_298022412a_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_1587955942_298022412a_ResultCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587955942_298022412a_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587955942_298022412a_ShowTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587955942_298022412a_ErrorRunnable(this);
    }

    @Override
    protected String getTrackInfoText() {
        // Joined in the order title, artist, album, year, comment, url. Unset fields are still
        // null.
        return joinInfo(trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoComment, trackInfoUrl);
    }
}
