/*
 * Tests Fetcher, a thread that reads the tags at an AudioItem's path and reports through a
 * ResultCallback. The fetch helper starts the thread, joins it, and returns the calls list, which
 * logs every result and every error code in the order they arrived. Tags and failures come from
 * shadow metadata registered per data source before the fetch.
 */
package com.soltazo.anmsoun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addException;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.media.MediaMetadataRetriever;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FetcherTest {

    /**
     * Shared by every fetch within a test, so the last test clears it between its two fetches.
     */
    private final List<Object> calls = new ArrayList<>();

    private List<Object> fetch(String path) throws InterruptedException {
        // Only the path differs between tests; the other AudioItem fields stay fixed.
        Fetcher fetcher = new Fetcher(RuntimeEnvironment.getApplication(),
                new AudioItem("Lion", path, "roar", "mp3"), new Fetcher.ResultCallback() {
            @Override
            public void onResult(TrackResult result) {
                calls.add(result);
            }
            @Override
            public void onError(String message, int code) {
                calls.add(code);
            }
        });
        fetcher.start();
        // Nothing idles the looper after join, so the callbacks are expected to have run by the
        // time the thread ends.
        fetcher.join();
        return calls;
    }

    @Test
    public void readsTheTagsOfTheItemsUrl() throws Exception {
        String url = "http://localhost:8080/lion.mp3";
        // Keyed by the URL with an empty header map. Only title and year are registered, so artist
        // is expected to be null.
        addMetadata(toDataSource(url, new HashMap<String, String>()), MediaMetadataRetriever.METADATA_KEY_TITLE, "Roar");
        addMetadata(toDataSource(url, new HashMap<String, String>()), MediaMetadataRetriever.METADATA_KEY_YEAR, "2019");
        TrackInfo info = ((TrackResult) fetch(url).get(0)).info;
        assertEquals("Roar", info.title);
        assertEquals("2019", info.year);
        assertNull(info.artist);
    }

    @Test
    public void aSourceWithoutTagsGivesNoInfo() throws Exception {
        // With nothing registered for this source, the single call is a result whose info is null.
        List<Object> calls = fetch("http://localhost:8080/cat.mp3");
        assertEquals(1, calls.size());
        assertNull(((TrackResult) calls.get(0)).info);
    }

    @Test
    public void aFailureOrAMissingPathIsReportedThenANullResult() throws Exception {
        String url = "http://localhost:8080/gone.mp3";
        // The retriever throws for this source. The expected log is error code -1 followed by a
        // null result.
        addException(toDataSource(url, new HashMap<String, String>()), new IllegalArgumentException("404"));
        assertEquals(Arrays.asList(-1, null), fetch(url));
        calls.clear();
        // A null path is expected to log error code -3, followed by a null result.
        assertEquals(Arrays.asList(-3, null), fetch(null));
    }
}
