/*
 * Keeps at most one MediaPlayer. Each PLAY request releases the current player and prepares a new
 * one asynchronously from the intent's URI, starting it once it is prepared. Stopping by request,
 * at the end of a track or on any error releases the player and stops the service. The static
 * playlist field is set from outside by the playlist managers.
 */
package com.soltazo.anmsoun;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the tracks of the app's playlists: ACTION_PLAY with the track's URI (intent data) plays
 * it in place of the one playing; ACTION_STOP, the track's end or an error stops the service.
 */
public class AudioService extends Service {

    public static final String ACTION_PLAY = "com.soltazo.anmsoun.AudioService.action.PLAY";
    public static final String ACTION_STOP = "com.soltazo.anmsoun.AudioService.action.STOP";

    /** The playlist the playlist managers last handed over. */
    static volatile Playlist playlist;

    private MediaPlayer player;

    public static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    public static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Actions other than PLAY and STOP are ignored, but the service keeps running.
        if (ACTION_PLAY.equals(intent.getAction())) {
            play(intent.getData());
        }
        else if (ACTION_STOP.equals(intent.getAction())) {
            stop();
        }
        // The system will not recreate the service with a null intent after killing it, so a null
        // intent never reaches the action checks.
        return START_NOT_STICKY;
    }

    private void play(Uri uri) {
        // The previous player is released first, so a new request replaces the track playing
        // instead of overlapping it.
        releasePlayer();
        player = new MediaPlayer();
        // prepareAsync returns at once, and playback begins only in this callback.
        player.setOnPreparedListener(MediaPlayer::start);
        player.setOnCompletionListener(mp -> stop());
        // Returning true marks the error as handled, so no completion callback follows it.
        player.setOnErrorListener((mp, what, extra) -> {
            stop();
            return true;
        });
        try {
            player.setDataSource(this, uri);
            player.prepareAsync();
        }
        catch (IOException | IllegalArgumentException e) {
            stop();
        }
    }

    private void stop() {
        releasePlayer();
        stopSelf();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
