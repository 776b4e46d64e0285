package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587951493_d0079ef754_PlaylistManager, with its own callbacks
 * Audioplayer_1587951493_d0079ef754$16-$19.
 * These call the base's onTrackResult(item, result) and its roles A, B and C by their own names.
 */
public class Audioplayer_1587951493_d0079ef754 extends AudioplayerActivity {

    String failedUri, infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoPath;
    boolean showingTrackInfo;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587951493_d0079ef754_PlaylistManager.buildLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587951493_d0079ef754_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587951493_d0079ef754_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587951493_d0079ef754_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_1587951493_d0079ef754$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587951493_d0079ef754$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587951493_d0079ef754$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587951493_d0079ef754$19(this);
    }

    @Override
    protected String getTrackInfoText() {
        return joinInfo(infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoPath);
    }
}
