/*
 * Checks that the playlist view inflated from activity_audioplayer drops its adapter once it is
 * removed from the view tree. The test gives the view a layout manager and a one-item adapter
 * whose holders wrap empty FrameLayouts. It confirms the adapter is set, removes the view from the
 * root, and expects getAdapter to return null.
 */
package com.soltazo.anmsoun;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetachingRecyclerViewTest {

    @Test
    public void dropsItsAdapterWhenDetached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The layout is inflated without a parent and then made the content view, so the playlist
        // is attached to the window before it is removed.
        ViewGroup root = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.activity_audioplayer, null);
        activity.setContentView(root);
        DetachingRecyclerView view = (DetachingRecyclerView) root.findViewById(R.id.playlist);
        view.setLayoutManager(new LinearLayoutManager(activity));
        view.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(new FrameLayout(parent.getContext())) { };
            }
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            @Override
            public int getItemCount() { return 1; }
        });
        assertNotNull(view.getAdapter());
        // Removing the view from its attached parent detaches it; that is the event under test.
        root.removeView(view);
        assertNull(view.getAdapter());
    }
}
