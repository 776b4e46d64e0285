/*
 * Runs AudioCacheService under Robolectric against a local HTTP server. Services the code starts
 * never run on their own. Each test takes them from the shadow application's queue with next and
 * runs the IntentServices it wants with runNext or run, so every start must be consumed in the
 * order the code made it. Outcomes are read from the service and from the local broadcasts the
 * receiver collects into actions; the play PendingIntent shows up among the global broadcasts
 * instead.
 */
package com.soltazo.anmsoun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import com.soltazo.anmsoun.CacheItem.State;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    /**
     * FileDownloader's own broadcast actions, registered by name alongside the AudioCacheService
     * ones.
     */
    private static final String FD_PROGRESS = "com.soltazo.anmsoun.FileDownloader.broadcast.PROGRESS";
    private static final String FD_CANCELLED = "com.soltazo.anmsoun.FileDownloader.broadcast.CANCELLED";
    /**
     * Only its length of 3000 bytes is checked, against the downloaded file's size.
     */
    private static final byte[] SOUND = new byte[3000];

    /**
     * Holds /slow responses after their first 10 bytes until it is counted down; tearDown always
     * counts it down, so no handler stays blocked.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private final List<String> actions = new ArrayList<>();
    /**
     * Every controller that open creates, destroyed in tearDown.
     */
    private final List<ServiceController<AudioCacheService>> services = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            actions.add(intent.getAction());
        }
    };
    private Application app;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // a fresh LocalBroadcastManager: the screens' services of earlier tests stay registered in the old one
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Port 0 picks a free port, so url() asks the server for the one it got.
        app = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A pooled executor lets a stalled /slow handler wait without blocking other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only .html paths answer as text/html, which the service must refuse; everything else
            // is audio/mpeg.
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html" : "audio/mpeg");
            // Announces the full length up front, so a stalled response is an unfinished body, not
            // a short one.
            exchange.sendResponseHeaders(200, SOUND.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(SOUND, 0, 10);
                // The flush gets the first bytes to the client before any stall, so the downloader
                // can report progress while it waits.
                out.flush();
                if (path.startsWith("/slow")) {
                    release.await(10, TimeUnit.SECONDS);
                }
                out.write(SOUND, 10, SOUND.length - 10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        IntentFilter filter = new IntentFilter(FD_CANCELLED);
        filter.addAction(FD_PROGRESS);
        for (String action : new String[] {AudioCacheService.SAVED, AudioCacheService.LOADED, AudioCacheService.DOWNLOADING,
                AudioCacheService.DOWNLOADED, AudioCacheService.DELETED, AudioCacheService.ERROR, AudioCacheService.ALREADY_IN_CACHE}) {
            filter.addAction(action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        // Counted down first so that a handler still waiting can finish before the server stops.
        release.countDown();
        for (ServiceController<AudioCacheService> controller : services) {
            controller.destroy();
        }
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        server.stop(0);
    }

    @Test
    public void downloadsPlaysSavesReloadsAndDeletes() throws Exception {
        AudioCacheService service = open("cache1");
        String uri = url("/dog.mp3");
        // The PendingIntent comes back as a global broadcast, so its action is read from the
        // shadow application, not from actions.
        assertTrue(service.downloadItem(uri, false, true, playIntent("play1")));
        // One run of the downloader yields both broadcasts checked next.
        runNext(FileDownloader.class);
        assertTrue(actions.containsAll(List.of(AudioCacheService.DOWNLOADING, AudioCacheService.DOWNLOADED)));
        assertTrue(service.isDownloaded(uri));
        File file = new File(service.getItemPath(uri));
        // The file sits directly in the cache directory and holds all 3000 bytes.
        assertEquals(service.getCacheDirectory(), file.getParent());
        assertEquals(SOUND.length, file.length());
        assertEquals("play1", shadowOf(app).getBroadcastIntents().get(0).getAction());
        // A finished download starts a save, which is run here.
        runNext(AudioCacheSaver.class);
        assertTrue(actions.contains(AudioCacheService.SAVED));

        // A new service in a new process: no map registered, the file is loaded back.
        services.remove(0).destroy();
        AudioCacheService.registerCache("cache1", null);
        service = open("cache1");
        // open already ran the loader, so the load broadcast is in actions.
        assertTrue(actions.contains(AudioCacheService.LOADED));
        assertTrue(service.isDownloaded(uri));
        assertTrue(service.downloadItem(uri, false, false, null));
        // The answer comes by broadcast, so the main looper is idled before the check.
        idle();
        assertTrue(actions.contains(AudioCacheService.ALREADY_IN_CACHE));
        // a call answered from the cache holds back no save: the next download's end saves the map
        assertTrue(service.downloadItem(url("/cat.mp3"), false, false, null));
        runNext(FileDownloader.class);
        runNext(AudioCacheSaver.class);

        // deleting the file needs no network
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(service.deleteItem(uri));
        // Polled, as the DELETED broadcast may take more than one idle.
        await(() -> actions.contains(AudioCacheService.DELETED));
        assertFalse(file.exists());
        assertFalse(service.isDownloaded(uri));
    }

    @Test
    public void refusesHtmlAnswersAndDownloadsWithoutNetwork() throws Exception {
        AudioCacheService service = open("cache2");
        String page = url("/page.html");
        assertTrue(service.downloadItem(page, false, false, null));
        runNext(FileDownloader.class);
        // A text/html answer leaves the item in ERROR.
        assertEquals(State.ERROR, service.getItem(page).state);
        assertTrue(actions.contains(AudioCacheService.ERROR));

        // With a null active network info, NetworkUtils.isAvailable returns false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(service.downloadItem(url("/dog.mp3"), false, false, null));
    }

    @Test
    public void cancelStopsTheRunningDownload() throws Exception {
        AudioCacheService service = open("cache3");
        String uri = url("/slow.mp3");
        service.downloadItem(uri, false, false, null);
        // Both starts go through IntentService, whose worker thread runs the download.
        IntentServiceController<FileDownloader> downloader = Robolectric.buildIntentService(FileDownloader.class).create();
        downloader.get().onStartCommand(next(FileDownloader.class), 0, 1);
        await(() -> actions.contains(FD_PROGRESS)); // the worker now waits for the rest

        // The cancel arrives as a second FileDownloader start, given start id 2.
        service.cancelDownload(uri);
        downloader.get().onStartCommand(next(FileDownloader.class), 0, 2);
        downloader.destroy(); // what stopSelf leads to
        idle();
        // The state is CANCELLED while the worker is still held inside the response.
        assertEquals(State.CANCELLED, service.getItem(uri).state);
        // Releasing the response lets the worker end; two FD_CANCELLED broadcasts follow and no
        // file is left.
        release.countDown();
        await(() -> Collections.frequency(actions, FD_CANCELLED) == 2);
        assertFalse(new File(service.getItemPath(uri)).exists());

        // a cancel that matches no running download does nothing when the worker reaches it
        String queued = url("/cow.mp3");
        // Drops starts left over from the first part, so next sees only the new ones.
        shadowOf(app).clearStartedServices();
        service.downloadItem(queued, false, false, null);
        // The download start is taken off the queue but never run, so the item stays queued.
        next(FileDownloader.class);
        service.cancelDownload(queued);
        runNext(FileDownloader.class);
        assertEquals(State.QUEUED, service.getItem(queued).state);
        assertFalse(actions.contains(AudioCacheService.ERROR));
    }

    @Test
    public void loadIfNotFoundMergesAnOlderCacheFileOnce() throws Exception {
        String uri = url("/old.mp3");
        // An older cache file written directly, holding one item already marked saved.
        AudioCacheMap old = new AudioCacheMap(8, null);
        old.setSaved(uri, true);
        old.write(app.getFileStreamPath("old"));
        AudioCacheService service = open("cache4");

        service.loadIfNotFound("old");
        runNext(AudioCacheLoader.class);
        assertTrue(actions.contains(AudioCacheService.LOADED));
        assertTrue(service.isDownloaded(uri));
        // After the merge the old file is deleted; the test polls until it is gone.
        await(() -> !app.getFileStreamPath("old").exists());
        service.loadIfNotFound("old");
        // A second call for the same name starts no service at all.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void completionForAnotherCacheFileGoesThroughTheUpdater() throws Exception {
        AudioCacheService service = open("cache5a");
        String uri = url("/cat.mp3");
        service.downloadItem(uri, false, true, playIntent("play5"));
        Intent download = next(FileDownloader.class);
        // Switching files starts a saver, which is dequeued but not run, then a loader, which
        // runs.
        service.setCurrentFilename("cache5b");
        next(AudioCacheSaver.class);
        runNext(AudioCacheLoader.class);
        // The download held back until now finishes while cache5b is current.
        run(FileDownloader.class, download);
        // So its completion is not broadcast directly.
        assertFalse(actions.contains(AudioCacheService.DOWNLOADED));

        // The updater applies it to cache5a: the broadcast, the file on disk and the play intent
        // all appear only after this.
        runNext(AudioCacheUpdater.class);
        assertTrue(actions.contains(AudioCacheService.DOWNLOADED));
        assertTrue(AudioCacheMap.read(app.getFileStreamPath("cache5a")).isDownloaded(uri));
        assertEquals("play5", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    private String url(String path) {
        // The server's loopback address and the free port it was given.
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + path;
    }

    private PendingIntent playIntent(String action) {
        // Request code 0 with FLAG_IMMUTABLE; only the action tells the tests' intents apart.
        return PendingIntent.getBroadcast(app, 0, new Intent(action), PendingIntent.FLAG_IMMUTABLE);
    }

    /** A bound service with its current cache file set and the load of that file done. */
    private AudioCacheService open(String filename) {
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        services.add(controller);
        @SuppressWarnings("unchecked")
        AudioCacheService service = ((ServiceBinder<AudioCacheService>) controller.get().onBind(new Intent())).getService();
        // Setting the file starts a loader, run at once so each test begins with the load done.
        service.setCurrentFilename(filename);
        runNext(AudioCacheLoader.class);
        // List.remove drops only one ERROR, the one the failed first load sent.
        actions.remove(AudioCacheService.ERROR); // the file is not found on a first start
        return service;
    }

    /** The next service the code started, which must be of the given class. */
    private Intent next(Class<?> cls) {
        Intent intent = shadowOf(app).getNextStartedService();
        // Fails when the code started a different service than the test expects next.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the next started service, as its worker thread would. */
    private <T extends android.app.IntentService> void runNext(Class<T> cls) {
        run(cls, next(cls));
    }

    private <T extends android.app.IntentService> void run(Class<T> cls, Intent intent) {
        // A fresh service instance is built for each intent.
        T service = Robolectric.buildIntentService(cls, intent).create().get();
        // onHandleIntent is protected, so it is called by reflection, synchronously on the test
        // thread.
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, intent));
        // Idling delivers whatever the service posted to the main looper, including local
        // broadcasts.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for about 5 s at most. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 10 ms sleep give roughly 5 s, plus the time spent idling.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
