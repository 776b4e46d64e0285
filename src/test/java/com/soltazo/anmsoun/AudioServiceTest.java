/*
 * Exercises AudioService under Robolectric by sending it start commands that carry a play or stop
 * action, then moving the main looper's clock forward. After each step the tests inspect the
 * shadow media players the service created and check whether the service stopped itself. setUp
 * registers media info for the two known tracks. It also installs a create listener that records
 * every new player's shadow in creation order, so players.get(0) is the first player the service
 * made. The cases are: a replacing play, an explicit stop, a track that runs to its end, a source
 * with no registered info, and an error partway through a track.
 */
package com.soltazo.anmsoun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    /**
     * Only these two URIs get media info in setUp; the unknown-URI test relies on a URI with none
     * registered.
     */
    private static final Uri BARK = Uri.parse("http://localhost:8080/bark.mp3");
    private static final Uri MOO = Uri.parse("http://localhost:8080/moo.mp3");

    /**
     * The create listener appends to this list, so the index of a player is its creation order
     * within one test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ServiceController<AudioService> controller;

    @Before
    public void setUp() {
        // MediaInfo(1000, 10) gives a 1000 ms track that takes 10 ms to prepare. A command
        // followed by 100 ms of idling therefore finds the player started but far from the track's
        // end.
        ShadowMediaPlayer.addMediaInfo(source(BARK), new MediaInfo(1000, 10));
        ShadowMediaPlayer.addMediaInfo(source(MOO), new MediaInfo(1000, 10));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // create() only runs onCreate; every command afterwards arrives through send.
        controller = Robolectric.buildService(AudioService.class).create();
    }

    /**
     * Builds the key the shadow uses to look up media info, and the value the tests compare with
     * each player's getDataSource.
     */
    private static DataSource source(Uri uri) {
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri);
    }

    private void send(String action, Uri uri) {
        // Every command reuses flags 0 and start id 1. The 100 ms of idling runs the 10 ms
        // preparation and any callbacks queued on the main looper.
        controller.withIntent(new Intent(action, uri)).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private boolean stopped() {
        return shadowOf(controller.get()).isStoppedBySelf();
    }

    @Test
    public void playStartsTheTrackAndASecondPlayReplacesIt() {
        send(AudioService.ACTION_PLAY, BARK);
        assertEquals(source(BARK), players.get(0).getDataSource());
        assertEquals(State.STARTED, players.get(0).getState());
        send(AudioService.ACTION_PLAY, MOO);
        // A second play is expected to release the first player while the service keeps running.
        assertEquals(State.END, players.get(0).getState());
        assertEquals(source(MOO), players.get(1).getDataSource());
        assertEquals(State.STARTED, players.get(1).getState());
        assertFalse(stopped());
    }

    @Test
    public void stopReleasesThePlayerAndStopsTheService() {
        send(AudioService.ACTION_PLAY, BARK);
        send(AudioService.ACTION_STOP, null);
        assertEquals(State.END, players.get(0).getState());
        assertTrue(stopped());
    }

    @Test
    public void theTrackEndReleasesThePlayerAndStopsTheService() {
        send(AudioService.ACTION_PLAY, BARK);
        assertFalse(stopped());
        // After the first 100 ms, another 1000 ms passes the end of the 1000 ms track, so
        // completion is reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(State.END, players.get(0).getState());
        assertTrue(stopped());
    }

    @Test
    public void anUnknownUriReleasesThePlayerAndStopsTheService() {
        send(AudioService.ACTION_PLAY, Uri.parse("http://localhost:8080/unknown.mp3"));
        assertEquals(State.END, players.get(0).getState());
        assertTrue(stopped());
    }

    @Test
    public void anErrorWhilePlayingReleasesThePlayerAndStopsTheService() {
        // Schedules error what 1, extra 0 at the 500 ms playback position. Playback is about 90 ms
        // in after send, so 500 ms more passes that point.
        ShadowMediaPlayer.getMediaInfo(source(BARK)).scheduleErrorAtOffset(500, 1, 0);
        send(AudioService.ACTION_PLAY, BARK);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(State.END, players.get(0).getState());
        assertTrue(stopped());
    }
}
