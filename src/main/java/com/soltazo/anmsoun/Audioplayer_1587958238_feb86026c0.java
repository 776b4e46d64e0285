/*
 * Player activity that connects one playlist service,
 * Audioplayer_1587958238_feb86026c0_PlaylistManager, to the hooks of AudioplayerActivity. Each
 * hook either forwards to a static member of that manager or builds a callback bound to this
 * activity and the current item. The callbacks write the fields below, and getTrackInfoText reads
 * them back through joinInfo.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587958238_feb86026c0_PlaylistManager, with its own callbacks
 * Audioplayer_1587958238_feb86026c0_ResultCallback, _TrackInfoCallback, _ShowTrackInfoRunnable
 * and _ErrorRunnable.
 */
public class Audioplayer_1587958238_feb86026c0 extends AudioplayerActivity {

    /**
     * Written by the callbacks bound to this activity; the result callback sets errorMessage only
     * for error codes -3 and -1.
     */
    String errorMessage, trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoGenre, trackInfoComment, trackInfoUrl;
    /**
     * Set to true by both track-info paths right before dialog 2 is shown.
     */
    boolean trackInfoShown;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587958238_feb86026c0_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587958238_feb86026c0_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        // The playlist is kept in the manager's static state, not in this activity.
        return Audioplayer_1587958238_feb86026c0_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587958238_feb86026c0_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_1587958238_feb86026c0_ResultCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587958238_feb86026c0_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587958238_feb86026c0_ShowTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587958238_feb86026c0_ErrorRunnable(this);
    }

    @Override
    protected String getTrackInfoText() {
        return joinInfo(trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoGenre, trackInfoComment, trackInfoUrl);
    }
}
