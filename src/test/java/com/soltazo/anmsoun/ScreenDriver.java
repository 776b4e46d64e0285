/*
 * Helpers for screen tests under Robolectric: bindAudioCache resets two static singletons and
 * routes bindService for AudioCacheService to a real instance, and it applies only to bindService
 * calls made after it. start() sets up the activity that an intent names, then
 * runStartedServices() drains every started service, running playlist managers synchronously so
 * their broadcasts reach the screen. artworkShown() and tracksShown() then read what the screen
 * displays.
 */
package com.soltazo.anmsoun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the player screens under Robolectric, where started services don't run and bound ones
 * don't connect by themselves.
 */
final class ScreenDriver {

    private ScreenDriver() {
    }

    /** Makes bindService(AudioCacheService) connect to a real instance, and returns it. */
    static AudioCacheService bindAudioCache() {
        // a fresh LocalBroadcastManager: the services of earlier tests stay registered in the old one
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // and no cache maps registered by earlier tests' screens
        ReflectionHelpers.setStaticField(AudioCacheService.class, "sCaches", null);
        Application app = RuntimeEnvironment.getApplication();
        AudioCacheService cache = Robolectric.setupService(AudioCacheService.class);
        // Every later bindService for this component receives the binder returned by
        // cache.onBind(null).
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioCacheService.class), cache.onBind(null));
        return cache;
    }

    /**
     * Runs the main looper and every playlist manager intent started meanwhile (through
     * onHandleIntent, as the manager's worker thread would) until none is left, then lets the
     * screens lay out; returns every intent started, the others too, in order.
     */
    static List<Intent> runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> started = new ArrayList<>();
        // Runs work already posted, which may start services, before the queue is first read.
        shadowOf(Looper.getMainLooper()).idle();
        // After each intent the main looper is idled, so its broadcasts are delivered and any
        // services they start join the queue; the loop ends only when none is left.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; shadowOf(Looper.getMainLooper()).idle()) {
            started.add(intent);
            // Every started intent is recorded, but only classes whose simple name ends in
            // PlaylistManager are actually run.
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (type.getSimpleName().endsWith("PlaylistManager")) {
                // A new manager instance, created with this intent, handles each intent.
                IntentService manager = Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().get();
                Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(manager, intent);
            }
        }
        // Also runs tasks posted with a delay, so the screens finish layout before returning.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        return started;
    }

    /** Starts the screen that the intent names, and runs its playlist manager. */
    static ActivityController<? extends AudioplayerActivity> start(Intent intent) throws Exception {
        ActivityController<? extends AudioplayerActivity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(AudioplayerActivity.class), intent).setup();
        runStartedServices();
        return controller;
    }

    /** The screen's artwork once Glide has decoded it on its worker threads and set it on the main looper, or null after about 5 s. */
    static Drawable artworkShown(AudioplayerActivity screen) throws InterruptedException {
        ImageView artwork = screen.findViewById(R.id.artwork);
        // At most 500 passes of 10 ms, about 5 s, idling each time so Glide's main-thread callback
        // can set the drawable.
        for (int i = 0; i < 500 && artwork.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return artwork.getDrawable();
    }

    /** The titles the screen's track list shows. */
    static List<String> tracksShown(AudioplayerActivity screen) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = screen.findViewById(R.id.playlist);
        // Only the rows currently attached as children are read, and each is cast to TextView, so
        // a row of any other view type fails the cast.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return titles;
    }
}
