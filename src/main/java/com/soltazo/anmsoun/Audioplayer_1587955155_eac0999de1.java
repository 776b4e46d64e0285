/*
 * Connects AudioplayerActivity to one playlist manager and one set of callback classes. Each
 * factory method returns a new callback or runnable that holds this activity and, where one is
 * given, the AudioItem. Those objects write the dialog fields declared here before they show
 * dialog 2. Load intents, the action prefix and the current playlist all go to static methods of
 * the matching PlaylistManager, so this activity stores no playlist itself.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587955155_eac0999de1_PlaylistManager, with its own callbacks
 * Audioplayer_1587955155_eac0999de1_ResultCallback, _TrackInfoCallback, _ShowTrackInfoRunnable
 * and _ErrorRunnable.
 */
public class Audioplayer_1587955155_eac0999de1 extends AudioplayerActivity {

    /**
     * lastTrackMessage is written by the result callback for codes -3 and -1. The six dialog
     * fields are written by the track-info callback and by its no-info fallback.
     */
    String lastTrackMessage, dialogTitle, dialogArtist, dialogAlbum, dialogGenre, dialogNotes, dialogPath;
    /**
     * Set to true by both the track-info callback and the fallback, just before showDialog(2).
     */
    boolean trackInfoShown;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587955155_eac0999de1_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587955155_eac0999de1_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587955155_eac0999de1_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587955155_eac0999de1_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new Audioplayer_1587955155_eac0999de1_ResultCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1587955155_eac0999de1_TrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer_1587955155_eac0999de1_ShowTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer_1587955155_eac0999de1_ErrorRunnable(this);
    }

    @Override
    protected String getTrackInfoText() {
        // The six dialog fields are joined in this order. Any field that no callback has set yet
        // is still null.
        return joinInfo(dialogTitle, dialogArtist, dialogAlbum, dialogGenre, dialogNotes, dialogPath);
    }
}
