/*
 * Android player activity that plugs one playlist manager into the shared AudioplayerActivity
 * flow. The load intent, the action prefix and the current playlist all go through static calls on
 * Audioplayer_1587951508_b2faddcb1f_PlaylistManager, so the playlist is held by that manager and
 * not by this activity instance. The track-info steps use the base's shared callback classes, and
 * each one is given this activity and, where needed, the item.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587951508_b2faddcb1f_PlaylistManager, with the base's callbacks TrackResultCallback, TrackInfoHandler,
 * NoTrackInfoRunnable and TrackLookupErrorRunnable.
 */
public class Audioplayer_1587951508_b2faddcb1f extends AudioplayerActivity {

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587951508_b2faddcb1f_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587951508_b2faddcb1f_PlaylistManager.getPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587951508_b2faddcb1f_PlaylistManager.getPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587951508_b2faddcb1f_PlaylistManager.setPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new TrackResultCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new TrackInfoHandler(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new NoTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new TrackLookupErrorRunnable(this);
    }

    @Override
    protected String getTrackInfoText() {
        // The info fields come from the base class, and the description field fills the sixth
        // slot, which the sibling screens fill with a path or location.
        return joinInfo(infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription);
    }
}
