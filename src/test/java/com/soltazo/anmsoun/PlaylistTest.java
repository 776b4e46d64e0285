/*
 * Checks the state handling of Playlist.PlaylistLoader and PlaylistExpander against Robolectric's
 * application context, passing the one-element array as files, titles, descriptions and track
 * types alike.
 */
package com.soltazo.anmsoun;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final String[] one = {"http://localhost:8080/cow.wav"};

    @Test
    public void aLoaderCancelledBeforeItStartsStaysCancelled() throws Exception {
        // A real file is saved first, so the null result below comes from the cancelled state and
        // not from a missing file.
        new Playlist.PlaylistLoader(new Playlist.PlaylistExpander("id", "Sounds").expand(one, one, one, one).build()).save(context, "sounds");
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        loader.load(context, "sounds");
        assertTrue(loader.isCancelled());
        assertNull(loader.createPlaylist(context));
    }

    @Test
    public void aFailedSaveThrowsAndReportsFailure() {
        // A directory at the file's path makes opening it for writing fail.
        assertTrue(context.getFileStreamPath("taken").mkdirs());
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader(new Playlist("id", "Sounds"));
        try {
            loader.save(context, "taken");
            fail();
        } catch (IOException expected) {
            assertTrue(loader.hasFailed());
            assertFalse(loader.isRunning());
        }
    }

    @Test
    public void anExpanderCancelledWhileExpandingBuildsNothing() {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("id", "Sounds").expand(one, one, one, one);
        // expand() leaves the expander running until build() is called.
        assertTrue(expander.isRunning());
        expander.cancel();
        assertNull(expander.build());
        assertTrue(expander.isCancelled());
    }
}
