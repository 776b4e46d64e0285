/*
 * Checks the span count ColumnGridLayoutManager settles on for a RecyclerView 1800 px wide, given
 * 3 columns, under screens of different dp widths. attachLaidOut lays the view out before setting
 * the manager. The last test sets the manager first and then detaches and reattaches the view, to
 * show the count is always derived from the given 3.
 */
package com.soltazo.anmsoun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ColumnGridLayoutManagerTest {

    private FrameLayout root;
    private RecyclerView view;

    // a RecyclerView 1800 px wide, whatever the screen; the reference width is 1200 px
    @Before
    public void attachView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        view = new RecyclerView(activity);
    }

    private ColumnGridLayoutManager attachLaidOut() {
        root.addView(view, new FrameLayout.LayoutParams(1800, 100));
        // Runs the pending layout so the view already has its 1800 px width when the manager is
        // set.
        shadowOf(Looper.getMainLooper()).idle();
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(view.getContext(), 3);
        view.setLayoutManager(manager);
        return manager;
    }

    @Test
    @Config(qualifiers = "w1800dp-h1000dp")
    public void widerScreenGetsTheColumnsClosestToTheReferenceWidth() {
        // Three columns over the 1200 px reference are 400 px each. Across 1800 px, four columns
        // would be 450 px and five 360 px, and 360 is the nearer, so 5 is expected.
        assertEquals(5, attachLaidOut().getSpanCount());
    }

    @Test
    @Config(qualifiers = "w1200dp-h1000dp")
    public void screenNotWiderThanTheReferenceKeepsTheCount() {
        // The screen is only 1200 dp, so the given 3 stays even though the view itself is 1800 px.
        assertEquals(3, attachLaidOut().getSpanCount());
    }

    @Test
    @Config(qualifiers = "w1800dp-h1000dp")
    public void zeroWidthKeepsTheCountUntilTheFirstLayout() {
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(view.getContext(), 3);
        view.setLayoutManager(manager);
        root.addView(view, new FrameLayout.LayoutParams(1800, 100));
        // No layout has run yet, so the width is zero and the given count stands.
        assertEquals(3, manager.getSpanCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, manager.getSpanCount());
        // attached again, the count is worked out from the given one, not from the adjusted one
        root.removeView(view);
        root.addView(view, new FrameLayout.LayoutParams(1800, 100));
        shadowOf(Looper.getMainLooper()).idle();
        // Reattaching must give 5 again rather than a count scaled from the earlier 5.
        assertEquals(5, manager.getSpanCount());
    }
}
