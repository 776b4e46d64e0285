/*
 * Runs the same three scenarios against every playlist manager IntentService class named in the
 * parameter list, which are loaded by reflection under Robolectric. setUp creates the service,
 * reads its public static String getter as the prefix of its actions and broadcasts, and registers
 * a local receiver for five broadcast actions. handle() calls onHandleIntent directly, then idles
 * the main looper so the receiver turns each broadcast into a short text such as "PLAYLIST_SAVED
 * sounds". Static helpers are found by signature to set or read the current playlist and read the
 * stored status, and tearDown unregisters the receiver before destroying the service.
 */
package com.soltazo.anmsoun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowLooper;

/** Each of the 40 playlist managers, driven through its own intents, answering with its broadcasts. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {

    /**
     * Extra keys are this fixed string plus a key, the same for every manager, while actions and
     * broadcasts use each manager's own prefix.
     */
    static final String EXTRA = "com.soltazo.anmsoun.PlaylistManager.extra.";
    /**
     * Milliseconds in a day: 24 * 60 * 60 = 86,400 seconds, times 1000 gives 86,400,000, used both
     * as a max age and as a timestamp shift.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Each run is labelled by the class name, so a failure names the manager it came from.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> managers() {
        List<Object[]> managers = new ArrayList<>();
        for (String name : new String[] {"AudioplayerPlaylistManager", "PlaylistManager", "Audioplayer_Service_PlaylistManager",
                "Audioplayer_1587948480_234831e16c_PlaylistManager", "Audioplayer_1587948672_e8e77e4789_PlaylistManager",
                "Audioplayer_1587948681_3164855f72_PlaylistManager", "Audioplayer_1587950345_72931fe2c9_PlaylistManager",
                "Audioplayer_1587951139_f6f1e0b97d_PlaylistManager", "Audioplayer_1587951488_ee44e9e3b8_PlaylistManager",
                "Audioplayer_1587951490_846ddb63f3_PlaylistManager", "Audioplayer_1587951493_d0079ef754_PlaylistManager",
                "Audioplayer_1587951496_33c06133ad_PlaylistManager", "Audioplayer_1587951502_bc3ec55a0c_PlaylistManager",
                "Audioplayer_1587951504_d0f697a7f2_PlaylistManager", "Audioplayer_1587951506_ef1070b03e_PlaylistManager",
                "Audioplayer_1587951508_b2faddcb1f_PlaylistManager", "Audioplayer_1587951512_2d3af73abd_PlaylistManager",
                "Audioplayer_1587955152_4328d8ddae_PlaylistManager", "Audioplayer_1587955155_eac0999de1_PlaylistManager",
                "Audioplayer_1587955157_a2f8b48972_PlaylistManager", "Audioplayer_1587955160_e33786f2ba_PlaylistManager",
                "Audioplayer_1587955735_61c5f45516_PlaylistManager", "Audioplayer_1587955942_298022412a_PlaylistManager",
                "Audioplayer_1587955945_8076014287_PlaylistManager", "Audioplayer_1587955948_e5565e4a17_PlaylistManager",
                "Audioplayer_1587955950_d7e9b874df_PlaylistManager", "Audioplayer_1587955956_9165ba2fb5_PlaylistManager",
                "Audioplayer_1587955959_4d3a495269_PlaylistManager", "Audioplayer_1587956643_6fedcde6a6_PlaylistManager",
                "Audioplayer_1587956646_9d88c4e7f6_PlaylistManager", "Audioplayer_1587957665_c094d6a6e6_PlaylistManager",
                "Audioplayer_1587958231_a8ed7bc673_PlaylistManager", "Audioplayer_1587958235_d8634d9201_PlaylistManager",
                "Audioplayer_1587958238_feb86026c0_PlaylistManager", "Audioplayer_1587959023_49132067e9_PlaylistManager",
                "Audioplayer_1587984390_ef87a4525d_PlaylistManager", "Audioplayer_1587984392_212594f777_PlaylistManager",
                "Audioplayer_1587984534_b3912d96a8_PlaylistManager", "Audioplayer_1587984926_647978dddc_PlaylistManager",
                "Audioplayer_1587985257_7b1b5dfaab_PlaylistManager"}) {
            // One-element rows, so each run's single value reaches the constructor as name.
            managers.add(new Object[] {name});
        }
        return managers;
    }

    private final String name;
    private Class<?> cls;
    private IntentServiceController<? extends IntentService> controller;
    private IntentService service;
    private String prefix;
    /**
     * Shared by the receiver, which appends, and handle(), which clears it first, so it holds only
     * the broadcasts of the latest intent.
     */
    private final List<String> sent = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Strips prefix + "broadcast." and then appends STATUS, FILENAME and PLAYLIST_ID in
            // that fixed order when present, e.g. STATUS NOT_FOUND with FILENAME missing gives
            // "PLAYLIST_NOT_LOADED NOT_FOUND missing"; the expected strings in the tests depend on
            // this order.
            String text = intent.getAction().substring((prefix + "broadcast.").length());
            for (String key : new String[] {"STATUS", "FILENAME", "PLAYLIST_ID"}) {
                if (intent.getStringExtra(EXTRA + key) != null) {
                    text += " " + intent.getStringExtra(EXTRA + key);
                }
            }
            sent.add(text);
        }
    };

    public PlaylistManagerTest(String name) {
        this.name = name;
    }

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        cls = Class.forName("com.soltazo.anmsoun." + name);
        controller = Robolectric.buildIntentService((Class<? extends IntentService>) cls).create();
        service = controller.get();
        // The prefix getter is the static method with no parameters returning String; staticMethod
        // accepts a String return only from a public method, so non-public String helpers of that
        // signature are passed over.
        prefix = (String) staticMethod(String.class).invoke(null);
        IntentFilter filter = new IntentFilter();
        for (String broadcast : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(prefix + "broadcast." + broadcast);
        }
        // A filter accepts an intent only if it lists every category the intent carries, so
        // broadcasts tagged with the default category still reach the receiver.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(service).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        // Unregistered before destroy so a later run's broadcasts cannot land in this run's list.
        LocalBroadcastManager.getInstance(service).unregisterReceiver(receiver);
        controller.destroy();
    }

    /** The manager's own static helper of this signature: prefix getter, status reader, playlist accessors. */
    private Method staticMethod(Class<?> returns, Class<?>... parameters) {
        // Matches static modifier, exact return type and exact parameter types; the first match in
        // getDeclaredMethods order is taken, and none found fails the test with the manager's name
        // and the wanted signature.
        for (Method m : cls.getDeclaredMethods()) {
            if (Modifier.isStatic(m.getModifiers()) && m.getReturnType() == returns && Arrays.equals(m.getParameterTypes(), parameters)
                    && (returns != String.class || Modifier.isPublic(m.getModifiers()))) {
                // Lets non-public helpers be invoked from the test.
                m.setAccessible(true);
                return m;
            }
        }
        throw new AssertionError(name + " has no static " + returns.getSimpleName() + Arrays.toString(parameters));
    }

    private Intent load(String filename, long maxAge) {
        Intent load = new Intent(prefix + "action.LOAD").putExtra(EXTRA + "FILENAME", filename);
        // A max age of 0 means the extra is left out entirely, so the manager falls back to its
        // own default.
        return maxAge == 0 ? load : load.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
    }

    /** Handles the intent as the worker thread would and returns the broadcasts it sent. */
    private List<String> handle(Intent intent) throws Exception {
        sent.clear();
        // onHandleIntent is not public, so it is looked up and opened by reflection and run on the
        // test thread instead of the service's worker.
        Method onHandleIntent = cls.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(service, intent);
        // LocalBroadcastManager delivers through a main-thread handler, so idling the main looper
        // is what actually runs the receiver before the list is returned.
        ShadowLooper.idleMainLooper();
        return sent;
    }

    /**
     * Four string-array resource ids plus filename "sounds" and SAVE_AFTER_EXPANDING true, so one
     * intent both expands and saves, giving the two broadcasts the first test expects.
     */
    private Intent expand() {
        return new Intent(prefix + "action.EXPAND").putExtra(EXTRA + "FILES_RES_ID", R.array.playlist_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.playlist_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.playlist_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.playlist_track_types)
                .putExtra(EXTRA + "FILENAME", "sounds").putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    @Test
    public void expandsSavesAndLoadsThePlaylistFresh() throws Exception {
        // Sets a current playlist carrying every metadata field, so the later load can show that
        // each field survived the save.
        Playlist base = new Playlist("id", "Sounds");
        base.description = "Animals";
        base.author = "Farm";
        base.artwork = "cover";
        base.category = "nature";
        staticMethod(void.class, Playlist.class).invoke(null, base);
        assertEquals(Arrays.asList("PLAYLIST_EXPANDED id", "PLAYLIST_SAVED sounds"), handle(expand()));
        // the audio service is handed the expanded playlist, the one that is now current
        assertSame(staticMethod(Playlist.class).invoke(null), AudioService.playlist);

        // Clears the current playlist so the load must come from the saved file; the (Object) cast
        // passes one null argument instead of a null varargs array.
        staticMethod(void.class, Playlist.class).invoke(null, (Object) null);
        // With max age DAY the file just written is fresh; the text is FILENAME then PLAYLIST_ID,
        // as the receiver orders them.
        assertEquals(Arrays.asList("PLAYLIST_LOADED sounds id"), handle(load("sounds", DAY)));
        assertEquals(PlaylistStatus.FRESH, staticMethod(PlaylistStatus.class, ContextWrapper.class).invoke(null, service));
        Playlist loaded = (Playlist) staticMethod(Playlist.class).invoke(null);
        List<String> paths = new ArrayList<>();
        for (AudioItem item : loaded.tracks) {
            paths.add(item.path);
        }
        // Track paths must equal the files array in order, one track per entry.
        assertEquals(Arrays.asList(service.getResources().getStringArray(R.array.playlist_files)), paths);
        assertEquals(Arrays.asList("id", "Sounds", "Animals", "Farm", "cover", "nature"),
                Arrays.asList(loaded.id, loaded.name, loaded.description, loaded.author, loaded.artwork, loaded.category));
    }

    @Test
    public void reportsMissingOldAndFutureFiles() throws Exception {
        // Writes two files whose timestamps sit 2 days in the past and 1 day in the future.
        for (long age : new long[] {2 * DAY, -DAY}) {
            Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader(new Playlist("id", "Sounds"));
            // For age = -DAY the timestamp grows by 86,400,000 ms, putting it one day ahead of
            // now.
            loader.timestamp -= age;
            loader.save(service, age > 0 ? "old" : "future");
        }
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED NOT_FOUND missing"), handle(load("missing", DAY)));
        // Without a max age the manager's default of one day applies.
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED STALE old"), handle(load("old", 0)));
        // A timestamp in the future is rejected as STALE even with a one-day max age.
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED STALE future"), handle(load("future", DAY)));
    }

    @Test
    public void cancelBeforeLoadOrExpandReportsCancelledOnce() throws Exception {
        // CANCEL goes through onStartCommand, as a real start would, not through onHandleIntent;
        // later intents then report cancellation instead of doing their work.
        service.onStartCommand(new Intent(prefix + "action.CANCEL"), 0, 1);
        // Without the cancel this would be NOT_FOUND; each handled intent yields exactly one ERROR
        // broadcast.
        assertEquals(Arrays.asList("ERROR CANCELLED_LOADING missing"), handle(load("missing", DAY)));
        // A current playlist is set so the expanding error carries its id.
        staticMethod(void.class, Playlist.class).invoke(null, new Playlist("id", "Sounds"));
        // No PLAYLIST_SAVED follows, although the intent asks to save after expanding.
        assertEquals(Arrays.asList("ERROR CANCELLED_EXPANDING id"), handle(expand()));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, staticMethod(PlaylistStatus.class, ContextWrapper.class).invoke(null, service));
    }
}
