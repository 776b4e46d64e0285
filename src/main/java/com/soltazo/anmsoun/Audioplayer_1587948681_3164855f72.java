/*
 * Player screen bound to Audioplayer_1587948681_3164855f72_PlaylistManager, which builds load
 * intents and holds the last playlist through getLastPlaylist and setLastPlaylist. Its callbacks
 * write the track fields declared here. They then call back through the four static helpers, which
 * forward to the base's handleTrackResult, finishTrackInfoRequest, applyTrackInfo and
 * prepareTrackInfoDialog.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587948681_3164855f72_PlaylistManager, with its own callbacks
 * TrackCallbackListener, Audioplayer_1587948681_3164855f72_TrackInfoCallback, ShowTrackInfoRunnable
 * and TrackInfoErrorRunnable.
 */
public class Audioplayer_1587948681_3164855f72 extends AudioplayerActivity {

    /**
     * The six fields after trackError are written by the track-info callback from the item and the
     * looked-up info, and are joined by getTrackInfoText.
     */
    String trackError, trackItemTitle, trackTitle, trackArtist, trackAlbum, trackComment, trackItemDescription;
    /**
     * Set to true by the track-info callback before dialog 2 is shown.
     */
    boolean trackInfoShown;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587948681_3164855f72_PlaylistManager.buildLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587948681_3164855f72_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587948681_3164855f72_PlaylistManager.getLastPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587948681_3164855f72_PlaylistManager.setLastPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new TrackCallbackListener(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587948681_3164855f72_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new ShowTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new TrackInfoErrorRunnable(this);
    }

    @Override
    protected String getTrackInfoText() {
        // The item title comes first and the item description last, with the looked-up title,
        // artist and album between them.
        return joinInfo(trackItemTitle, trackTitle, trackArtist, trackAlbum, trackComment, trackItemDescription);
    }

    static void showTrackResult(Audioplayer_1587948681_3164855f72 act, AudioItem item, TrackResult result) {
        act.handleTrackResult(item, result);
    }

    static void clearTrackDialog(Audioplayer_1587948681_3164855f72 act) {
        act.finishTrackInfoRequest();
    }

    static void refreshTrackFields(Audioplayer_1587948681_3164855f72 act) {
        act.applyTrackInfo();
    }

    static void updateTrackView(Audioplayer_1587948681_3164855f72 act) {
        act.prepareTrackInfoDialog();
    }
}
