/*
 * Binds the shared AudioplayerActivity player to one playlist manager. Loading, the action prefix
 * and the current playlist all go through Audioplayer_1587948480_234831e16c_PlaylistManager's
 * static members: getCurrentPlaylist and setCurrentPlaylist use the manager's getLoadedPlaylist
 * and setLoadedPlaylist. Track lookups use the shared callback classes, which write into the
 * inherited track fields that getTrackInfoText then joins.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587948480_234831e16c_PlaylistManager, with the base's callbacks
 * AudioplayerActivity_ResultCallback, _TrackInfoCallback, _ShowTrackInfoRunnable and _ErrorRunnable.
 */
public class Audioplayer_1587948480_234831e16c extends AudioplayerActivity {

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587948480_234831e16c_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587948480_234831e16c_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587948480_234831e16c_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587948480_234831e16c_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new AudioplayerActivity_ResultCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new AudioplayerActivity_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new AudioplayerActivity_ShowTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new AudioplayerActivity_ErrorRunnable(this);
    }

    @Override
    protected String getTrackInfoText() {
        // The six fields are joined in this order: title, artist, album, genre, comment, path, the
        // same fields the shared callbacks fill.
        return joinInfo(trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackPath);
    }
}
