/*
 * Player activity wired to Audioplayer_1587956643_6fedcde6a6_PlaylistManager. The action prefix
 * comes from getPrefsName, and the current playlist from getLoadedPlaylist and setLoadedPlaylist.
 * It creates ItemResultCallback, ItemTrackInfoCallback, ItemRunnable and UnableToGetInfoRunnable
 * with this activity and, where given, the item. Its package-private fields are open to other
 * classes in the package; this class itself only reads the info fields, in getTrackInfoText.
 */
package com.soltazo.anmsoun;

import android.content.Intent;

/**
 * Player screen of Audioplayer_1587956643_6fedcde6a6_PlaylistManager, with its own callbacks
 * ItemResultCallback, ItemTrackInfoCallback, ItemRunnable, UnableToGetInfoRunnable.
 */
public class Audioplayer_1587956643_6fedcde6a6 extends AudioplayerActivity {

    /**
     * Fields that are never assigned keep Java's default of null, so getTrackInfoText can pass
     * nulls until something sets them.
     */
    String trackErrorMessage, infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoLocation;
    boolean showTrackInfo;

    @Override
    protected Intent createLoadIntent(String filename) {
        return Audioplayer_1587956643_6fedcde6a6_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    protected String getActionPrefix() {
        return Audioplayer_1587956643_6fedcde6a6_PlaylistManager.getPrefsName();
    }

    @Override
    protected Playlist getCurrentPlaylist() {
        return Audioplayer_1587956643_6fedcde6a6_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    protected void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1587956643_6fedcde6a6_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    protected Fetcher.ResultCallback createResultCallback(AudioItem item) {
        return new ItemResultCallback(this, item);
    }

    @Override
    protected TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new ItemTrackInfoCallback(this, item);
    }

    @Override
    protected Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new ItemRunnable(this, item);
    }

    @Override
    protected Runnable createTrackInfoErrorRunnable() {
        return new UnableToGetInfoRunnable(this);
    }

    @Override
    protected String getTrackInfoText() {
        // The order passed is title, artist, album, year, comment, location, so the joined text
        // ends with infoLocation.
        return joinInfo(infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoLocation);
    }
}
