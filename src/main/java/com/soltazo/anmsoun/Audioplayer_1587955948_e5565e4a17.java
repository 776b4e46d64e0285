/*
 * Player activity that plugs its own playlist service and callback objects into
 * AudioplayerActivity. Every playlist hook delegates to the static methods of
 * Audioplayer_1587955948_e5565e4a17_PlaylistManager, and every callback factory binds a new
 * callback to this instance. Those callbacks write the fields below, and getTrackInfoText joins
 * them for display.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587955948_e5565e4a17_PlaylistManager, with its own callbacks
 * Audioplayer_1587955948_e5565e4a17_ResultCallback, _TrackInfoCallback, _ShowTrackInfoRunnable
 * and _ErrorRunnable.
 */
public class Audioplayer_1587955948_e5565e4a17 extends AudioplayerActivity {

    /**
     * Written from other classes: lookupError by the result callback, and the info fields and
     * trackInfoReady by the track-info callback and the no-info runnable.
     */
    String lookupError, infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription;
    boolean trackInfoReady;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587955948_e5565e4a17_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587955948_e5565e4a17_PlaylistManager.getPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587955948_e5565e4a17_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587955948_e5565e4a17_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_1587955948_e5565e4a17_ResultCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587955948_e5565e4a17_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587955948_e5565e4a17_ShowTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587955948_e5565e4a17_ErrorRunnable(this);
    }

    @Override
    protected String getTrackInfoText() {
        // The argument order fixes the order of the joined text: title, artist, album, genre,
        // comment, description.
        return joinInfo(infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription);
    }
}
