/*
 * Connects the shared player activity to Audioplayer_1587951502_bc3ec55a0c_PlaylistManager through
 * its createLoadIntent, getActionPrefix, getLoadedPlaylist and setLoadedPlaylist. It also connects
 * the callback classes ItemListenerAdapter, ItemInfoCallback, ItemSetupRunnable and
 * ItemErrorRunnable. Each factory call returns a new object built with this activity and, except
 * for the error runnable, the item.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587951502_bc3ec55a0c_PlaylistManager, with the base's Item* callbacks.
 */
public class Audioplayer_1587951502_bc3ec55a0c extends AudioplayerActivity {

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587951502_bc3ec55a0c_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587951502_bc3ec55a0c_PlaylistManager.getActionPrefix();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587951502_bc3ec55a0c_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587951502_bc3ec55a0c_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new ItemListenerAdapter(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new ItemInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new ItemSetupRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new ItemErrorRunnable(this);
    }

    @Override
    protected String getTrackInfoText() {
        // Uses info fields that this class inherits rather than declares, joined in the order
        // title, artist, album, year, comment, file name.
        return joinInfo(infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoFileName);
    }
}
