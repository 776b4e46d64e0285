/*
 * Player screen that only binds the base activity to
 * Audioplayer_1587951488_ee44e9e3b8_PlaylistManager. It overrides no callback factory and no
 * track-info text.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587951488_ee44e9e3b8_PlaylistManager, with the base's default callbacks.
 */
public class Audioplayer_1587951488_ee44e9e3b8 extends AudioplayerActivity {

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587951488_ee44e9e3b8_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        // The action prefix here is whatever the manager's getPreferencesName returns, not a
        // method named for the prefix.
        return Audioplayer_1587951488_ee44e9e3b8_PlaylistManager.getPreferencesName();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587951488_ee44e9e3b8_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587951488_ee44e9e3b8_PlaylistManager.setCurrentPlaylist(playlist);
    }
}
