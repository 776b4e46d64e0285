/*
 * Runs the same checks on every screen in screens(), one parameterized run per row. Each run binds
 * the audio cache, clicks the screen's simple name in MainActivity's home list, and starts the
 * intent that click produced through ScreenDriver. The After method tears the screen down through
 * pause, stop and destroy. The track-info test checks three states in a fixed order: untagged,
 * then with tags registered for COW, then with an exception registered for DOG. The order matters
 * because each registration stays in place for the rest of the test.
 */
package com.soltazo.anmsoun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addException;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens with callbacks of their own: each opens from the home list and shows its playlist,
 * expanded through its own manager, and fills dialog 2 through its own callbacks.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class OwnCallbackScreenTest {

    /**
     * These are shared with PlayerScreenTest. COW is track 0 and DOG is track 2 in the shown order
     * Cow, Cat, Dog, Bird.
     */
    static final String COW = PlayerScreenTest.COW;
    static final String DOG = PlayerScreenTest.DOG;

    /**
     * In every row the untagged text is the tagged text's first and last lines. For example,
     * "cow.wav\nMoo Song\nBessie\nFarm\n" + COW becomes "cow.wav\n" + COW. Each screen shows a
     * different choice and order of the middle tag lines.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // the screen, then dialog 2's text for the cow with tags (title Moo Song, artist Bessie,
        // album Farm, year 2020, genre Moo) and without
        return Arrays.asList(new Object[][] {
            {Audioplayer_1587948672_e8e77e4789.class, "cow.wav\nMoo Song\nBessie\nFarm\n" + COW, "cow.wav\n" + COW},
            {Audioplayer_1587948681_3164855f72.class, "Cow\nMoo Song\nBessie\nFarm\nA cow mooing", "Cow\nA cow mooing"},
            {Audioplayer_1587950345_72931fe2c9.class, "Cow\nBessie\nFarm\n2020\n" + COW, "Cow\n" + COW},
            {Audioplayer_1587951139_f6f1e0b97d.class, COW + "\nBessie\nFarm\nMoo\nCow", COW + "\nCow"},
            {Audioplayer_1587951456_7fb9f2d828.class, COW + "\nMoo Song\nBessie\nFarm\nA cow mooing", COW + "\nA cow mooing"},
            {Audioplayer_1587951490_846ddb63f3.class, "Cow\nBessie\nFarm\n2020\n" + COW, "Cow\n" + COW},
            {Audioplayer_1587951493_d0079ef754.class, "Cow\nBessie\nFarm\nMoo\n" + COW, "Cow\n" + COW},
            {Audioplayer_1587951496_33c06133ad.class, "Cow\nFarm\nBessie\nMoo\n" + COW, "Cow\n" + COW},
            {Audioplayer_1587951498_077c685b29.class, "Cow\nBessie\nFarm\nMoo\n" + COW, "Cow\n" + COW},
            {Audioplayer_1587951504_d0f697a7f2.class, "Cow\nBessie\nFarm\nMoo\n" + COW, "Cow\n" + COW},
            {Audioplayer_1587951506_ef1070b03e.class, "Cow\nBessie\nFarm\n2020\n" + COW, "Cow\n" + COW},

            {Audioplayer_1587951512_2d3af73abd.class, "Cow\nBessie\nFarm\nMoo\n" + COW, "Cow\n" + COW},
            {Audioplayer_1587955152_4328d8ddae.class, "Cow\nBessie\nFarm\nMoo\n" + COW, "Cow\n" + COW},
            {Audioplayer_1587955155_eac0999de1.class, "Cow\nBessie\nFarm\nMoo\n" + COW, "Cow\n" + COW},
            {Audioplayer_1587955157_a2f8b48972.class, "Cow\nBessie\nFarm\n2020\n" + COW, "Cow\n" + COW},
            {Audioplayer_1587955160_e33786f2ba.class, "Cow\nBessie\nFarm\n2020\nA cow mooing", "Cow\nA cow mooing"},
            {Audioplayer_1587955735_61c5f45516.class, COW + "\nMoo Song\nBessie\nFarm\nCow", COW + "\nCow"},
            {Audioplayer_1587955942_298022412a.class, "Cow\nBessie\nFarm\n2020\n" + COW, "Cow\n" + COW},
            {Audioplayer_1587955945_8076014287.class, "Cow\nBessie\nFarm\n2020\n" + COW, "Cow\n" + COW},
            {Audioplayer_1587955948_e5565e4a17.class, "Cow\nBessie\nFarm\nMoo\nA cow mooing", "Cow\nA cow mooing"},
            {Audioplayer_1587955950_d7e9b874df.class, "Cow\nBessie\nFarm\n2020\nA cow mooing", "Cow\nA cow mooing"},
            {Audioplayer_1587955959_4d3a495269.class, "Cow\nBessie\nFarm\n2020\n" + COW, "Cow\n" + COW},

            {Audioplayer_1587956643_6fedcde6a6.class, "Cow\nBessie\nFarm\n2020\n" + COW, "Cow\n" + COW},
            {Audioplayer_1587956646_9d88c4e7f6.class, "cow.wav\nMoo Song\nBessie\nFarm\n" + COW, "cow.wav\n" + COW},
            {Audioplayer_1587957665_c094d6a6e6.class, "Cow\nBessie\nFarm\n2020\nA cow mooing", "Cow\nA cow mooing"},
            {Audioplayer_1587958231_a8ed7bc673.class, COW + "\nMoo Song\nBessie\nFarm\nA cow mooing", COW + "\nA cow mooing"},
            {Audioplayer_1587958235_d8634d9201.class, "Cow\nBessie\nFarm\nMoo\n" + COW, "Cow\n" + COW},
            {Audioplayer_1587958238_feb86026c0.class, "Cow\nBessie\nFarm\nMoo\n" + COW, "Cow\n" + COW},
            {Audioplayer_1587959020_214aacf940.class, "Cow\nBessie\nFarm\n2020\n" + COW, "Cow\n" + COW},
            {Audioplayer_1587984392_212594f777.class, "Cow\nMoo Song\nBessie\nFarm\nA cow mooing", "Cow\nA cow mooing"},
            {Audioplayer_1587984534_b3912d96a8.class, "Cow\nBessie\nFarm\n2020\n" + COW, "Cow\n" + COW},
            {Audioplayer_1587984926_647978dddc.class, "cow.wav\nMoo Song\nBessie\nFarm\nCow", "cow.wav\nCow"},
            {Audioplayer_1587985257_7b1b5dfaab.class, "Cow\nBessie\nFarm\n2020\nA cow mooing", "Cow\nA cow mooing"},

        });
    }

    private final Class<? extends AudioplayerActivity> screen;
    private final String taggedText;
    private final String untaggedText;
    /**
     * Set in the Before method and torn down in the After method.
     */
    private ActivityController<? extends AudioplayerActivity> controller;

    public OwnCallbackScreenTest(Class<? extends AudioplayerActivity> screen, String taggedText, String untaggedText) {
        this.screen = screen;
        this.taggedText = taggedText;
        this.untaggedText = untaggedText;
    }

    @Before
    public void openFromTheHomeList() throws Exception {
        ScreenDriver.bindAudioCache();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click uses the index of the simple name in main.screens, so every class listed here
        // must appear there.
        shadowOf(main.getListView()).performItemClick(main.screens.indexOf(screen.getSimpleName()));
        // The screen receives exactly the intent the home list built, not one made by the test.
        controller = ScreenDriver.start(shadowOf(main).getNextStartedActivity());
    }

    @After
    public void destroyScreen() {
        controller.pause().stop().destroy();
    }

    @Test
    public void opensFromTheHomeListAndShowsItsPlaylist() {
        assertEquals(screen, controller.get().getClass());
        // The playlist is expected to be expanded by the screen's own manager into the four shared
        // TITLES.
        assertEquals(PlayerScreenTest.TITLES, ScreenDriver.tracksShown(controller.get()));
    }

    private void pickTrackInfo(int track) throws InterruptedException {
        ((RecyclerView) controller.get().findViewById(R.id.playlist)).getChildAt(track).performLongClick();
        // Item 0 of the long-press action list is track info.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Read after the click, so this is the thread that pick just started. Idling afterwards
        // runs what the fetch left queued on the main looper, such as showing the dialog.
        controller.get().trackInfoFetcher.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String trackInfoShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // This fails if the fetch opened no dialog.
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void trackInfoShowsTheTagsOrTheItemsFieldsOrTheError() throws Exception {
        pickTrackInfo(0);
        // No tags are registered yet, so the screen falls back to its item's own fields.
        assertEquals(untaggedText, trackInfoShown());

        // The same empty header map is used for every key, matching the sources the screen's fetch
        // is looked up by.
        HashMap<String, String> headers = new HashMap<>();
        addMetadata(toDataSource(COW, headers), MediaMetadataRetriever.METADATA_KEY_TITLE, "Moo Song");
        addMetadata(toDataSource(COW, headers), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Bessie");
        addMetadata(toDataSource(COW, headers), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Farm");
        addMetadata(toDataSource(COW, headers), MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");
        addMetadata(toDataSource(COW, headers), MediaMetadataRetriever.METADATA_KEY_GENRE, "Moo");
        pickTrackInfo(0);
        // The tags now stay registered, so a second pick on the same track gives the tagged text.
        assertEquals(taggedText, trackInfoShown());

        addException(toDataSource(DOG, headers), new IllegalArgumentException("404"));
        pickTrackInfo(2);
        // A failed fetch is expected to show the unable_to_get_track_info string as a toast rather
        // than a dialog.
        assertEquals(controller.get().getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }
}
