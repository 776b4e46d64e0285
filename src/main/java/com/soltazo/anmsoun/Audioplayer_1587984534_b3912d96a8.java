/*
 * Ties AudioplayerActivity to the b3912d96a8 playlist manager and gives the base four objects,
 * each built for one item together with this activity: a result callback, a track-info callback, a
 * no-info runnable and an error runnable. Those objects write the fields below. They then call the
 * static helpers onTrackResult, resetTrackInfo, prepareTrackInfoDialog and updateTrackInfo through
 * this class.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587984534_b3912d96a8_PlaylistManager, with its own callbacks
 * Audioplayer_1587984534_b3912d96a8_ResultCallback, _TrackInfoCallback, _ShowTrackInfoRunnable
 * and _ErrorRunnable.
 */
public class Audioplayer_1587984534_b3912d96a8 extends AudioplayerActivity {

    /**
     * Written only by the callback classes. lookupErrorMessage is set by ResultCallback for codes
     * -3 and -1. The info fields are set by TrackInfoCallback and ShowTrackInfoRunnable, which
     * always leave infoComment empty and set infoUrl to item.path.
     */
    String lookupErrorMessage, infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoUrl;
    /**
     * Set true by both info paths just before showDialog(2).
     */
    boolean infoDialogPending;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587984534_b3912d96a8_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587984534_b3912d96a8_PlaylistManager.getPackagePrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587984534_b3912d96a8_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587984534_b3912d96a8_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_1587984534_b3912d96a8_ResultCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587984534_b3912d96a8_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587984534_b3912d96a8_ShowTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587984534_b3912d96a8_ErrorRunnable(this);
    }

    @Override
    protected String getTrackInfoText() {
        // Passes the six info fields in this order. lookupErrorMessage and infoDialogPending are
        // left out.
        return joinInfo(infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoUrl);
    }
}
