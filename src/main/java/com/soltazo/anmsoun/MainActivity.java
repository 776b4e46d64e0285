/*
 * Builds its list once in onCreate from the package's own manifest and maps each tap back to a
 * class name.
 */
package com.soltazo.anmsoun;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The launcher: lists the player screens, the activities the manifest registers besides this one;
 * a tap starts one.
 */
public class MainActivity extends ListActivity {

    final List<String> screens = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // GET_ACTIVITIES fills the activities array; the app's own package is always
            // installed, so NameNotFoundException is rethrown unchecked.
            for (ActivityInfo activity : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                if (!activity.name.equals(MainActivity.class.getName())) {
                    // Keeps only the text after the last dot; e.g.
                    // com.soltazo.anmsoun.Audioplayer_Activity becomes Audioplayer_Activity.
                    screens.add(activity.name.substring(activity.name.lastIndexOf('.') + 1));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // The adapter wraps this same list, so list positions index screens directly.
        Collections.sort(screens);
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, screens));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // The package name is put back in front, so only activities whose class sits directly in
        // that package open correctly.
        startActivity(new Intent().setClassName(this, getPackageName() + "." + screens.get(position)));
    }
}
