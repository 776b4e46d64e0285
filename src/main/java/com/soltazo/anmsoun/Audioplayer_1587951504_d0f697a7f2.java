/*
 * Binds the shared player activity to Audioplayer_1587951504_d0f697a7f2_PlaylistManager and to
 * this package's callback classes, each created with this activity. The callbacks write the info
 * fields and trackInfoShown directly. They reach the activity's other steps through four static
 * helpers that take the activity as their first argument and forward to handleTrackResult,
 * finishTrackInfoRequest, applyTrackInfo and prepareTrackInfoDialog. getTrackInfoText then joins
 * the fields.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587951504_d0f697a7f2_PlaylistManager, with its own callbacks
 * Audioplayer_1587951504_d0f697a7f2_ResultCallback, _TrackInfoCallback, _ShowTrackInfoRunnable
 * and _ErrorRunnable.
 */
public class Audioplayer_1587951504_d0f697a7f2 extends AudioplayerActivity {

    /**
     * fetchErrorMessage holds the last message of an onError with code -3 or -1, and infoLocation
     * takes the item's path.
     */
    String fetchErrorMessage, infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation;
    boolean trackInfoShown;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587951504_d0f697a7f2_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587951504_d0f697a7f2_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587951504_d0f697a7f2_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587951504_d0f697a7f2_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_1587951504_d0f697a7f2_ResultCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587951504_d0f697a7f2_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587951504_d0f697a7f2_ShowTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587951504_d0f697a7f2_ErrorRunnable(this);
    }

    @Override
    protected String getTrackInfoText() {
        return joinInfo(infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation);
    }

    /**
     * The static method overloads the instance handleTrackResult by its extra parameter. With two
     * arguments, act.handleTrackResult resolves to the instance method, not to this one.
     */
    static void handleTrackResult(Audioplayer_1587951504_d0f697a7f2 act, AudioItem item, TrackResult result) {
        act.handleTrackResult(item, result);
    }

    /**
     * This forwards to finishTrackInfoRequest and does nothing else.
     */
    static void resetTrackDisplay(Audioplayer_1587951504_d0f697a7f2 act) {
        act.finishTrackInfoRequest();
    }

    static void refreshTrackDisplay(Audioplayer_1587951504_d0f697a7f2 act) {
        act.applyTrackInfo();
    }

    static void prepareTrackDialog(Audioplayer_1587951504_d0f697a7f2 act) {
        act.prepareTrackInfoDialog();
    }
}
