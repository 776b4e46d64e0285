/*
 * Ties AudioplayerActivity to the 647978dddc playlist manager and gives the base, for each item, a
 * result callback, a track-info callback, a no-info runnable and an error runnable. Those objects
 * fill the fields below. They then call the static helpers onTrackResult, resetTrackInfo,
 * prepareTrackInfoDialog and updateTrackInfo through this class.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587984926_647978dddc_PlaylistManager, with its own callbacks
 * Audioplayer_1587984926_647978dddc_ResultCallback, _TrackInfoCallback, _ShowTrackInfoRunnable
 * and _ErrorRunnable.
 */
public class Audioplayer_1587984926_647978dddc extends AudioplayerActivity {

    /**
     * Written only by the callback classes. trackErrorMessage is set for codes -3 and -1.
     * trackFile comes from item.fileName and itemTitle from item.title. trackComment is always set
     * to an empty string.
     */
    String trackErrorMessage, trackFile, trackTitle, trackArtist, trackAlbum, trackComment, itemTitle;
    /**
     * Set true by both info paths after updateTrackInfo and before showDialog(2).
     */
    boolean trackInfoReady;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587984926_647978dddc_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587984926_647978dddc_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587984926_647978dddc_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587984926_647978dddc_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_1587984926_647978dddc_ResultCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587984926_647978dddc_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587984926_647978dddc_ShowTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587984926_647978dddc_ErrorRunnable(this);
    }

    @Override
    protected String getTrackInfoText() {
        // Passes the six track fields in this order, with the file name first and the item title
        // last. trackErrorMessage and trackInfoReady are left out.
        return joinInfo(trackFile, trackTitle, trackArtist, trackAlbum, trackComment, itemTitle);
    }
}
