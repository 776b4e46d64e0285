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

    static final String COW = PlayerScreenTest.COW;
    static final String DOG = PlayerScreenTest.DOG;

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // the screen, then dialog 2's text for the cow with tags (title Moo Song, artist Bessie,
        // album Farm, year 2020, genre Moo) and without
        return Arrays.asList(new Object[][] {
            // issue 9

            // issue 10

            // issue 11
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
        shadowOf(main.getListView()).performItemClick(main.screens.indexOf(screen.getSimpleName()));
        controller = ScreenDriver.start(shadowOf(main).getNextStartedActivity());
    }

    @After
    public void destroyScreen() {
        controller.pause().stop().destroy();
    }

    @Test
    public void opensFromTheHomeListAndShowsItsPlaylist() {
        assertEquals(screen, controller.get().getClass());
        assertEquals(PlayerScreenTest.TITLES, ScreenDriver.tracksShown(controller.get()));
    }

    private void pickTrackInfo(int track) throws InterruptedException {
        ((RecyclerView) controller.get().findViewById(R.id.playlist)).getChildAt(track).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        controller.get().trackInfoFetcher.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String trackInfoShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void trackInfoShowsTheTagsOrTheItemsFieldsOrTheError() throws Exception {
        pickTrackInfo(0);
        assertEquals(untaggedText, trackInfoShown());

        HashMap<String, String> headers = new HashMap<>();
        addMetadata(toDataSource(COW, headers), MediaMetadataRetriever.METADATA_KEY_TITLE, "Moo Song");
        addMetadata(toDataSource(COW, headers), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Bessie");
        addMetadata(toDataSource(COW, headers), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Farm");
        addMetadata(toDataSource(COW, headers), MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");
        addMetadata(toDataSource(COW, headers), MediaMetadataRetriever.METADATA_KEY_GENRE, "Moo");
        pickTrackInfo(0);
        assertEquals(taggedText, trackInfoShown());

        addException(toDataSource(DOG, headers), new IllegalArgumentException("404"));
        pickTrackInfo(2);
        assertEquals(controller.get().getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }
}
