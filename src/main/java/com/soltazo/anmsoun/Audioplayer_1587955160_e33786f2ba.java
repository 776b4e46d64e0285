/*
 * Connects AudioplayerActivity to one playlist manager and one set of callback classes. The
 * factory methods return new objects that hold this activity and, where one is given, the
 * AudioItem. The track-info callback and the fallback fill the info fields declared here and open
 * dialog 2. Playlist state, load intents and the action prefix are delegated to static methods of
 * the matching PlaylistManager.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587955160_e33786f2ba_PlaylistManager, with its own callbacks
 * Audioplayer_1587955160_e33786f2ba_ResultCallback, _TrackInfoCallback, _ShowTrackInfoRunnable
 * and _ErrorRunnable.
 */
public class Audioplayer_1587955160_e33786f2ba extends AudioplayerActivity {

    /**
     * errorMessage is written by the result callback for codes -3 and -1. The last info field,
     * infoDescription, comes from the item's description rather than from its path.
     */
    String errorMessage, infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoDescription;
    /**
     * Set to true by the track-info callback and the fallback just before showDialog(2).
     */
    boolean trackInfoShown;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587955160_e33786f2ba_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587955160_e33786f2ba_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587955160_e33786f2ba_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587955160_e33786f2ba_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_1587955160_e33786f2ba_ResultCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587955160_e33786f2ba_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587955160_e33786f2ba_ShowTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587955160_e33786f2ba_ErrorRunnable(this);
    }

    @Override
    protected String getTrackInfoText() {
        // Fields are joined in this order, with the description last. Unset fields are still null.
        return joinInfo(infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoDescription);
    }
}
