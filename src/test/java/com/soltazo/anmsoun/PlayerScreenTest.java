/*
 * Runs playlist, playback, track-info and download checks on the seven screens in screens(), each
 * started directly by intent through ScreenDriver with the audio cache bound beforehand. Every
 * screen it starts is kept in controllers so the After method can tear it down. Services a screen
 * starts are run through ScreenDriver.runStartedServices and filtered by component class name, to
 * see what reached the playlist manager, FileDownloader or AudioCacheUpdater. The constants are
 * reused by OwnCallbackScreenTest.
 */
package com.soltazo.anmsoun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addException;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The seven screens on the base's callback sets, each through its own manager and set. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlayerScreenTest {

    /**
     * COW and DOG are the URLs of tracks 0 and 2, whose titles are the first and third of TITLES.
     */
    static final String COW = "http://localhost:8080/cow.wav";
    static final String DOG = "http://localhost:8080/dog.wav";
    static final List<String> TITLES = Arrays.asList("Cow", "Cat", "Dog", "Bird");

    /**
     * The row format matches OwnCallbackScreenTest, with the untagged text being the tagged text's
     * first and last lines. No title tag is registered here, so the first line is the item's own
     * and is the same in both texts.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // the screen, then dialog 2's text for the cow with tags and without
        return Arrays.asList(new Object[][] {
            {Audioplayer_1587948480_234831e16c.class, "Cow\nBessie\nFarm\nMoo\n" + COW, "Cow\n" + COW},
            {Audioplayer_1587951488_ee44e9e3b8.class, "Cow\nBessie\nFarm\n2020\n" + COW, "Cow\n" + COW},
            {Audioplayer_1587951502_bc3ec55a0c.class, "Cow\nBessie\nFarm\n2020\ncow.wav", "Cow\ncow.wav"},
            {Audioplayer_1587951508_b2faddcb1f.class, "Cow\nBessie\nFarm\nMoo\nA cow mooing", "Cow\nA cow mooing"},
            {Audioplayer_1587955956_9165ba2fb5.class, "Cow\nBessie\nFarm\n2020\n" + COW, "Cow\n" + COW},
            {Audioplayer_1587984390_ef87a4525d.class, "Cow\nBessie\nFarm\n2020\n" + COW, "Cow\n" + COW},
            {Audioplayer_Activity.class, "Cow\nBessie\nFarm\n2020\n" + COW, "Cow\n" + COW},
        });
    }

    private final Class<? extends AudioplayerActivity> screen;
    private final String taggedText;
    private final String untaggedText;
    /**
     * The bound cache service; tests use it to mark an item saved and to find the item's file
     * path.
     */
    private AudioCacheService cache;
    /**
     * This holds every screen still to be torn down. The first test destroys its first screen
     * itself and adds only the second.
     */
    private final List<ActivityController<? extends AudioplayerActivity>> controllers = new ArrayList<>();

    public PlayerScreenTest(Class<? extends AudioplayerActivity> screen, String taggedText, String untaggedText) {
        this.screen = screen;
        this.taggedText = taggedText;
        this.untaggedText = untaggedText;
    }

    @Before
    public void bindCache() {
        cache = ScreenDriver.bindAudioCache();
    }

    @After
    public void destroyScreens() {
        for (ActivityController<? extends AudioplayerActivity> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    private AudioplayerActivity start() throws Exception {
        controllers.add(ScreenDriver.start(new Intent(RuntimeEnvironment.getApplication(), screen)));
        return controllers.get(controllers.size() - 1).get();
    }

    /** The actions sent to the screen's playlist manager. */
    private static List<String> managerActions(List<Intent> intents) {
        // Keeps intents whose component class name ends with PlaylistManager, so each screen's own
        // manager counts. Each action is reduced to the part after its last dot, so an action
        // ending in ".LOAD" is recorded as "LOAD".
        List<String> actions = new ArrayList<>();
        for (Intent intent : intents) {
            if (intent.getComponent().getClassName().endsWith("PlaylistManager")) {
                actions.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
            }
        }
        return actions;
    }

    @Test
    public void firstStartExpandsAndSavesThePlaylistTheSecondLoadsIt() throws Exception {
        // This screen is built directly, outside controllers, and is destroyed by hand below.
        ActivityController<? extends AudioplayerActivity> first = Robolectric.buildActivity(screen).setup();
        // A first start loads, finds nothing, expands, and saves the playlist to a file named
        // after the screen's simple name plus ".playlist".
        assertEquals(Arrays.asList("LOAD", "EXPAND"), managerActions(ScreenDriver.runStartedServices()));
        assertEquals(TITLES, ScreenDriver.tracksShown(first.get()));
        assertTrue(first.get().getFileStreamPath(screen.getSimpleName() + ".playlist").exists());
        first.pause().stop().destroy();

        ActivityController<? extends AudioplayerActivity> second = Robolectric.buildActivity(screen).setup();
        controllers.add(second);
        // With that file present, a second start is expected only to load.
        assertEquals(Arrays.asList("LOAD"), managerActions(ScreenDriver.runStartedServices()));
        assertEquals(TITLES, ScreenDriver.tracksShown(second.get()));
    }

    @Test
    public void aScreenLeftWhileItsManagerWorksCancelsIt() throws Exception {
        // The screen is destroyed before its started services run. The manager is then expected to
        // see LOAD followed by CANCEL.
        Robolectric.buildActivity(screen).setup().pause().stop().destroy();
        assertEquals(Arrays.asList("LOAD", "CANCEL"), managerActions(ScreenDriver.runStartedServices()));
    }

    @Test
    public void aTapPlaysTheTrackOrItsDownloadedFile() throws Exception {
        AudioplayerActivity activity = start();
        // A tap starts AudioService with ACTION_PLAY and the track's URL as data.
        trackView(activity, 0).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AudioService.ACTION_PLAY, play.getAction());
        assertEquals(Uri.parse(COW), play.getData());

        // Once the cache marks COW saved, the same tap is expected to play the file URI of the
        // cache's path instead.
        cache.setItemSaved(COW, true);
        trackView(activity, 0).performClick();
        play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Uri.fromFile(new File(cache.getItemPath(COW))), play.getData());
    }

    private static View trackView(AudioplayerActivity activity, int position) {
        // getChildAt indexes the attached child views, not adapter positions.
        return ((RecyclerView) activity.findViewById(R.id.playlist)).getChildAt(position);
    }

    /** Long-presses the track and picks an action of its list. */
    private static void pick(AudioplayerActivity activity, int track, int action) {
        trackView(activity, track).performLongClick();
        // Actions as used below: 0 is track info, 1 download, 2 cancel, 3 delete.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
    }

    private static String trackInfoShown(AudioplayerActivity activity) throws InterruptedException {
        activity.trackInfoFetcher.join();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void trackInfoShowsTheTagsOrTheItemsFieldsOrTheError() throws Exception {
        HashMap<String, String> headers = new HashMap<>();
        // No title tag is registered, so the tagged text keeps the item's own first line.
        addMetadata(toDataSource(COW, headers), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Bessie");
        addMetadata(toDataSource(COW, headers), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Farm");
        addMetadata(toDataSource(COW, headers), MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");
        addMetadata(toDataSource(COW, headers), MediaMetadataRetriever.METADATA_KEY_GENRE, "Moo");
        AudioplayerActivity activity = start();
        pick(activity, 0, 0);
        assertEquals(taggedText, trackInfoShown(activity));

        addException(toDataSource(DOG, headers), new IllegalArgumentException("404"));
        pick(activity, 2, 0);
        // Read after this pick, so the join waits for the Dog fetch rather than the earlier one.
        Thread fetcher = activity.trackInfoFetcher;
        fetcher.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trackInfoOfATrackWithoutTagsShowsTheItemsFields() throws Exception {
        AudioplayerActivity activity = start();
        pick(activity, 0, 0);
        assertEquals(untaggedText, trackInfoShown(activity));
    }

    @Test
    public void downloadCancelAndDeleteReachTheAudioCacheForTheTrack() throws Exception {
        AudioplayerActivity activity = start();
        File file = new File(cache.getItemPath(COW));
        pick(activity, 0, 1);
        // The download request must carry the track URL under EXTRA_FROM_URI. It must also carry a
        // PendingIntent that plays the cache file once the download finishes.
        Intent download = startedDownloaderIntents().get(0);
        assertEquals(COW, download.getStringExtra(AudioCacheService.EXTRA_FROM_URI));
        PendingIntent autoplay = download.getParcelableExtra("com.soltazo.anmsoun.extra.AUTOPLAY_INTENT");
        assertEquals(AudioService.ACTION_PLAY, shadowOf(autoplay).getSavedIntent().getAction());
        assertEquals(Uri.fromFile(file), shadowOf(autoplay).getSavedIntent().getData());

        pick(activity, 0, 2);
        Intent cancel = startedDownloaderIntents().get(0);
        // Cancel reaches FileDownloader with its CANCEL action and the same URL.
        assertEquals("com.soltazo.anmsoun.FileDownloader.action.CANCEL", cancel.getAction());
        assertEquals(COW, cancel.getStringExtra(AudioCacheService.EXTRA_FROM_URI));

        // as if the download had ended
        file.getParentFile().mkdirs();
        // createNewFile returns false for an existing file, so this also shows nothing earlier
        // created it.
        assertTrue(file.createNewFile());
        cache.setItemSaved(COW, true);
        // AsyncTask work now runs inline, so the delete's background step finishes within pick and
        // the idle delivers its completion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        pick(activity, 0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        // Both the file and the cache's record of the download are expected to be gone.
        assertFalse(cache.isDownloaded(COW));
    }

    @Test
    public void aDownloadThatEndsOnAnotherScreenGoesIntoItsOwnScreensCacheFile() throws Exception {
        pick(start(), 0, 1);
        Intent download = startedDownloaderIntents().get(0);
        // A second, different screen is open when the download ends; its controller is kept for
        // teardown.
        controllers.add(ScreenDriver.start(new Intent(RuntimeEnvironment.getApplication(), Audioplayer_1587955735_61c5f45516.class)));
        // as FileDownloader ends it: the request's extras on its DOWNLOADED broadcast
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(download)
                .setComponent(null).setAction("com.soltazo.anmsoun.FileDownloader.broadcast.DOWNLOADED").addCategory(Intent.CATEGORY_DEFAULT));
        // The broadcast is expected to start AudioCacheUpdater. onHandleIntent is called directly
        // so the update finishes before the checks.
        for (Intent intent : ScreenDriver.runStartedServices()) {
            if (intent.getComponent().getClassName().equals(AudioCacheUpdater.class.getName())) {
                Robolectric.buildIntentService(AudioCacheUpdater.class, intent).create().get().onHandleIntent(intent);
            }
        }
        // The download must be recorded in the cache file named after the screen that requested
        // it, not the screen open last.
        assertTrue(AudioCacheMap.read(RuntimeEnvironment.getApplication().getFileStreamPath(screen.getSimpleName() + ".cache")).isDownloaded(COW));
        // The bound cache service is expected not to show the item as downloaded.
        assertFalse(cache.isDownloaded(COW));
    }

    private static List<Intent> startedDownloaderIntents() throws Exception {
        List<Intent> intents = new ArrayList<>();
        // Only intents addressed to FileDownloader are kept, in the order runStartedServices
        // returns them.
        for (Intent intent : ScreenDriver.runStartedServices()) {
            if (intent.getComponent().getClassName().equals(FileDownloader.class.getName())) {
                intents.add(intent);
            }
        }
        return intents;
    }
}
