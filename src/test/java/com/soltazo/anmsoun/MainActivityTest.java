/*
 * Checks that MainActivity's home list has 40 entries. It clicks the position where
 * "Audioplayer_Activity" sits in the screens list and expects that activity to be started. The
 * test relies on the list's positions following the order of screens.
 */
package com.soltazo.anmsoun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theHomeListOpensAScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.getListView();
        assertEquals(40, list.getCount());
        shadowOf(list).performItemClick(main.screens.indexOf("Audioplayer_Activity"));
        assertEquals(Audioplayer_Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
