/*
 * Player activity wired to Audioplayer_1587957665_c094d6a6e6_PlaylistManager, using getPrefsName
 * as the action prefix, and to its own callbacks. Those callbacks call finishTrackInfoRequest,
 * applyTrackInfo and updateControls directly on this activity rather than through static helpers.
 * They write trackInfoError, the info fields and trackInfoShown, and getTrackInfoText reads the
 * info fields back.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587957665_c094d6a6e6_PlaylistManager, with its own callbacks
 * Audioplayer_1587957665_c094d6a6e6_ResultCallback, _TrackInfoCallback, _ShowTrackInfoRunnable
 * and _ErrorRunnable.
 */
public class Audioplayer_1587957665_c094d6a6e6 extends AudioplayerActivity {

    /**
     * Package-private so the callbacks in this package can set them. A null TrackInfo sets artist,
     * album and year to empty strings, and comment is always set to an empty string.
     */
    String trackInfoError, infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoDescription;
    boolean trackInfoShown;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587957665_c094d6a6e6_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587957665_c094d6a6e6_PlaylistManager.getPrefsName();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587957665_c094d6a6e6_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587957665_c094d6a6e6_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_1587957665_c094d6a6e6_ResultCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587957665_c094d6a6e6_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587957665_c094d6a6e6_ShowTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587957665_c094d6a6e6_ErrorRunnable(this);
    }

    @Override
    protected String getTrackInfoText() {
        // Description is passed last, so after either info path the joined text ends with
        // item.description.
        return joinInfo(infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoDescription);
    }

    /**
     * Only calls prepareTrackInfoDialog. The no-info runnable calls this before trackInfoShown is
     * set and the track-info callback after, so the flag it sees depends on the path.
     */
    void updateControls() {
        prepareTrackInfoDialog();
    }
}
