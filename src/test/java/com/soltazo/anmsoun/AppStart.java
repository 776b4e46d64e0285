/*
 * A smoke run rather than an assertion test: it fails only if something throws, and its output is
 * the printed text.
 */
package com.soltazo.anmsoun;

import static org.robolectric.Shadows.shadowOf;

import android.text.TextUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from its launcher under Robolectric and prints what it shows: the home list and,
 * with -Dscreen=NAME, the tracks and artwork of the screen that a tap on that row opens.
 * Run by `mvn -B test -Dtest=AppStart [-Dscreen=...]`; plain `mvn test` leaves it out (no Test in its name).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Called before the launcher activity is built.
        ScreenDriver.bindAudioCache();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launcher's simple class names, one per line, in the sorted order it shows them.
        System.out.println(TextUtils.join("\n", main.screens));
        String screen = System.getProperty("screen");
        if (screen != null) {
            // The screen property must equal one of the printed names; its index is the row that
            // is tapped.
            shadowOf(main.getListView()).performItemClick(main.screens.indexOf(screen));
            // Robolectric only records the start intent from the tap; ScreenDriver.start builds
            // the activity from it.
            AudioplayerActivity shown = ScreenDriver.start(shadowOf(main).getNextStartedActivity()).get();
            System.out.println(screen + ":\n" + TextUtils.join("\n", ScreenDriver.tracksShown(shown))
                    + "\nartwork: " + ScreenDriver.artworkShown(shown));
        }
    }
}
