/*
 * Player activity that connects Audioplayer_Service_PlaylistManager to the hooks of
 * AudioplayerActivity. Playlist access goes through that manager's static methods, and each
 * per-item callback or runnable is created fresh and bound to this activity. getTrackInfoText
 * joins the info fields, and its fourth field is a year where the other player screens pass a
 * genre.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_Service_PlaylistManager, with its own callbacks
 * AudioItemResultCallback, AudioItemTrackInfoCallback, AudioItemUpdateRunnable, TrackInfoToastRunnable.
 */
public class Audioplayer_1587959020_214aacf940 extends AudioplayerActivity {

    /**
     * Within this class these fields are read by getTrackInfoText, in the order title, artist,
     * album, year, comment, path.
     */
    String trackErrorMessage, infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoPath;
    boolean trackInfoShown;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_Service_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_Service_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_Service_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_Service_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new AudioItemResultCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new AudioItemTrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new AudioItemUpdateRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new TrackInfoToastRunnable(this);
    }

    @Override
    protected String getTrackInfoText() {
        return joinInfo(infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoPath);
    }
}
