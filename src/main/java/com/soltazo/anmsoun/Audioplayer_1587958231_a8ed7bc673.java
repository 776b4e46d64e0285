/*
 * Player activity wired to Audioplayer_1587958231_a8ed7bc673_PlaylistManager through getPrefix,
 * getLoadedPlaylist and setLoadedPlaylist, and to its own callback classes. The result callback
 * writes lastFetchError. The track-info callback and the no-info runnable write the six trackInfo
 * fields and trackInfoDialogPending before showing dialog 2, and getTrackInfoText reads the fields
 * back.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587958231_a8ed7bc673_PlaylistManager, with its own callbacks
 * Audioplayer_1587958231_a8ed7bc673_ResultCallback, _TrackInfoCallback, _ShowTrackInfoRunnable
 * and _ErrorRunnable.
 */
public class Audioplayer_1587958231_a8ed7bc673 extends AudioplayerActivity {

    /**
     * Both info paths set trackInfoUrl from item.path, trackInfoDescription from item.description
     * and trackInfoComment to an empty string. Title, artist and album come from TrackInfo when
     * present and are empty otherwise.
     */
    String lastFetchError, trackInfoUrl, trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoComment, trackInfoDescription;
    boolean trackInfoDialogPending;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587958231_a8ed7bc673_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587958231_a8ed7bc673_PlaylistManager.getPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587958231_a8ed7bc673_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587958231_a8ed7bc673_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_1587958231_a8ed7bc673_ResultCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587958231_a8ed7bc673_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587958231_a8ed7bc673_ShowTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587958231_a8ed7bc673_ErrorRunnable(this);
    }

    @Override
    protected String getTrackInfoText() {
        // The url comes first, so the joined text starts with item.path, then title, artist,
        // album, comment and description.
        return joinInfo(trackInfoUrl, trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoComment, trackInfoDescription);
    }
}
