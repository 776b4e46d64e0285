package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587958231_a8ed7bc673_PlaylistManager, with its own callbacks
 * Audioplayer_1587958231_a8ed7bc673$16-$19.
 */
public class Audioplayer_1587958231_a8ed7bc673 extends AudioplayerActivity {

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
        return new Audioplayer_1587958231_a8ed7bc673$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587958231_a8ed7bc673$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587958231_a8ed7bc673$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587958231_a8ed7bc673$19(this);
    }

    @Override
    protected String getTrackInfoText() {
        return joinInfo(trackInfoUrl, trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoComment, trackInfoDescription);
    }

    static void access$3300(Audioplayer_1587958231_a8ed7bc673 act, AudioItem item, TrackResult result) {
        act.handleTrackResult(item, result);
    }

    static void access$5300(Audioplayer_1587958231_a8ed7bc673 act) {
        act.finishTrackInfoRequest();
    }

    static void access$5100(Audioplayer_1587958231_a8ed7bc673 act) {
        act.applyTrackInfo();
    }

    static void access$5500(Audioplayer_1587958231_a8ed7bc673 act) {
        act.prepareTrackInfoDialog();
    }
}
