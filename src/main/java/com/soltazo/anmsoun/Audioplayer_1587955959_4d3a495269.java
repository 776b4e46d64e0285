package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587955959_4d3a495269_PlaylistManager, with its own callbacks
 * Audioplayer_1587955959_4d3a495269$16-$19.
 */
public class Audioplayer_1587955959_4d3a495269 extends AudioplayerActivity {

    String failedResourceName, infoTitle, infoArtist, infoAlbum, infoComments, infoNotes, infoLocation;
    boolean trackInfoPending;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587955959_4d3a495269_PlaylistManager.newLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587955959_4d3a495269_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587955959_4d3a495269_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587955959_4d3a495269_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_1587955959_4d3a495269$16(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587955959_4d3a495269$17(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587955959_4d3a495269$18(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587955959_4d3a495269$19(this);
    }

    @Override
    protected String getTrackInfoText() {
        return joinInfo(infoTitle, infoArtist, infoAlbum, infoComments, infoNotes, infoLocation);
    }

    static void access$3300(Audioplayer_1587955959_4d3a495269 act, AudioItem item, TrackResult result) {
        act.handleTrackResult(item, result);
    }

    static void access$5300(Audioplayer_1587955959_4d3a495269 act) {
        act.finishTrackInfoRequest();
    }

    static void access$5100(Audioplayer_1587955959_4d3a495269 act) {
        act.applyTrackInfo();
    }

    static void access$5500(Audioplayer_1587955959_4d3a495269 act) {
        act.prepareTrackInfoDialog();
    }
}
