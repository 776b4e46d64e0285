/*
 * Ties the shared AudioplayerActivity screen to one playlist manager. Each override forwards
 * straight to a static method of Audioplayer_1587984390_ef87a4525d_PlaylistManager, so the load
 * intent, the action prefix and the current playlist all come from that manager. No track-info
 * callbacks are overridden, so the base class's own ones are used.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587984390_ef87a4525d_PlaylistManager, with the base's default callbacks.
 */
public class Audioplayer_1587984390_ef87a4525d extends AudioplayerActivity {

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587984390_ef87a4525d_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587984390_ef87a4525d_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587984390_ef87a4525d_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587984390_ef87a4525d_PlaylistManager.setCurrentPlaylist(playlist);
    }
}
