/*
 * An IntentService that loads, expands and saves a playlist on its worker thread and reports each
 * outcome through local broadcasts. A load reads a file through Playlist.PlaylistLoader, checks
 * its age against a limit and keeps the result in a static field. Expand and save then read that
 * field, so a load (or setLoadedPlaylist) has to come before them. Expand builds a new playlist
 * from four string-array resources, replaces the stored one and can save it straight away. Each
 * status change goes to a volatile field and to shared preferences, which the static is... helpers
 * read from other components.
 */
package com.soltazo.anmsoun;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1587955152_4328d8ddae_PlaylistManager extends IntentService {

    private static final String ACTION_PREFIX = "com.soltazo.anmsoun.Audioplayer_1587955152_4328d8ddae.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

    /**
     * Key under which setStatus persists the status name and readStatus reads it back.
     */
    private static final String STATUS_PREF_KEY = "STATUS";

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this app's process get
     * them.
     */
    private static final String BROADCAST_LOAD_IS_OVER = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_EXPAND_IS_OVER = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_SAVE_IS_OVER = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    /**
     * EXTRA_STATUS carries a PlaylistStatus constant's name, as produced by name().
     */
    static final String EXTRA_FILENAME = "com.soltazo.anmsoun.PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.soltazo.anmsoun.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_FILES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_PLAYLIST_ID = "com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.soltazo.anmsoun.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_STATUS = "com.soltazo.anmsoun.PlaylistManager.extra.STATUS";

    /**
     * Set in onCreate; every broadcast in this class goes through it.
     */
    private LocalBroadcastManager broadcaster;

    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistExpander playlistBuilder;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Set by a cancel intent; nothing in this class clears it, so it holds for the rest of this
     * service instance.
     */
    private volatile boolean cancelled;
    /**
     * Static, so the playlist outlives any one service instance and is shared by load, expand,
     * save and outside callers of getLoadedPlaylist.
     */
    private static Playlist loadedPlaylist;

    /**
     * A max age of 0 turns off the freshness check in loadPlaylist. Without this extra,
     * onHandleIntent would default to one day.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587955152_4328d8ddae_PlaylistManager.class);
        intent.putExtra(Audioplayer_1587955152_4328d8ddae_PlaylistManager.EXTRA_FILENAME, filename);
        // The cast makes this a long extra; getLongExtra would not find an int extra and would
        // fall back to the one-day default.
        intent.putExtra(Audioplayer_1587955152_4328d8ddae_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    static boolean isExpanding(ContextWrapper context) {
        // These checks read the persisted status, so they work from any component without a
        // running service instance.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        Audioplayer_1587955152_4328d8ddae_PlaylistManager.loadedPlaylist = playlist;
    }

    static Playlist getLoadedPlaylist() {
        return Audioplayer_1587955152_4328d8ddae_PlaylistManager.loadedPlaylist;
    }

    public static String getActionPrefix() {
        return Audioplayer_1587955152_4328d8ddae_PlaylistManager.ACTION_PREFIX;
    }

    public Audioplayer_1587955152_4328d8ddae_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1587955152_4328d8ddae_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

        // An in-progress save is not cancelled.
        if (Audioplayer_1587955152_4328d8ddae_PlaylistManager.this.status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    // Setting the state to CANCELLED is how the loader is told to stop.
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }

        // A running expander is cancelled whatever the status is.
        if (playlistBuilder != null) {
            if (playlistBuilder.isPending() || playlistBuilder.isRunning()) {
                playlistBuilder.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent broadcastIntent;

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {

                // LOADING is persisted before the file is read, so isLoadingOrExpanding reports
                // true for the whole load.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // createLoadIntent always passes 0; only an intent built elsewhere without the
                // extra gets the one-day limit.
                long maxAgeMilliseconds = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS,
                        DateUtils.DAY_IN_MILLIS);
                // A null or empty name ends the load with ERROR_LOADING; the error broadcast then
                // has no filename extra when the name was null.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {

                    Playlist loaded = loadPlaylist(filename, maxAgeMilliseconds);
                    // Cancellation is checked first, so a playlist read before the cancel arrived
                    // is still dropped; a cancelled expander left from an earlier expand in this
                    // instance also counts.
                    if (cancelled || (loader != null && loader.isCancelled()) ||
                            (playlistBuilder != null && playlistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (loaded != null) {
                        if (loaded != null) {

                            broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_LOAD_IS_OVER);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // The playlist is kept in memory; only its id goes into the broadcast.
                            setLoadedPlaylist(loaded);

                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loaded.id);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // The status set by loadPlaylist tells receivers why: STALE, NOT_FOUND
                        // or ERROR_LOADING.
                        broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(broadcastIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // The base is whatever the last load or expand stored; if there is none, the
                // status becomes ERROR_EXPANDING and the error broadcast carries neither filename
                // nor id.
                Playlist basePlaylist = getLoadedPlaylist();
                if (basePlaylist != null) {

                    String playlistId = basePlaylist.id;
                    Playlist expandedPlaylist = null;
                    // Each of these ids must name a string-array resource, since getStringArray
                    // throws Resources.NotFoundException for one that does not.
                    int filenames = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty-string test; with the flag set,
                    // savePlaylist then gets null and reports ERROR_SAVING.
                    boolean savePlaylistAfterExpanding =
                            (!"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // A cancel that arrived before any work ends the expand with
                    // CANCELLED_EXPANDING and the base playlist's id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.id);
                        return;
                    } else {

                        if (basePlaylist != null) {
                            Resources resources = getResources();
                            if (resources != null) {

                                // The expander is stored in the field before the arrays are read,
                                // so onStartCommand and onDestroy can cancel it while it works.
                                playlistBuilder = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.name);
                                if (playlistBuilder != null) {
                                    String[] filesArray = resources.getStringArray(filenames);
                                    String[] titlesArray = resources.getStringArray(titles);
                                    String[] descriptionsArray = resources.getStringArray(descriptions);
                                    String[] trackTypesArray = resources.getStringArray(trackTypes);

                                    // Carry the base playlist's properties over to the expanded one.
                                    playlistBuilder.author = basePlaylist.author;
                                    playlistBuilder.artwork = basePlaylist.artwork;
                                    playlistBuilder.description = basePlaylist.description;
                                    playlistBuilder.category = basePlaylist.category;

                                    // The arrays are passed in the order files, titles,
                                    // descriptions, track types; build turns the expanded builder
                                    // into the new playlist.
                                    expandedPlaylist = playlistBuilder.expand(
                                            filesArray, titlesArray,
                                            descriptionsArray, trackTypesArray)
                                            .build();
                                }
                            }
                        }

                    }
                    // Checked after build, so a cancel during expansion discards the built
                    // playlist and leaves the stored one unchanged.
                    if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    } else if (expandedPlaylist != null) {
                        // Order here: status EXPANDED, AudioService told, playlist stored and
                        // broadcast, then the optional save moves the status on to SAVED or
                        // ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_EXPAND_IS_OVER);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            setLoadedPlaylist(expandedPlaylist);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcaster.sendBroadcast(broadcastIntent);

                        }
                        if (savePlaylistAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves the stored playlist; with no stored playlist or no filename, savePlaylist
                // reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getLoadedPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is done in onStartCommand.
            }
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread, so a cancel takes effect while onHandleIntent is still busy.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The flag is what the load and expand branches test, so a cancel also stops work
                // that has not yet reached its loader or expander.
                cancelled = true;
                if (loader != null) {
    	            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    	        }
    	        if (playlistBuilder != null) {
    	            playlistBuilder.cancel();
    	        }
    	        // stopSelf asks the system to stop the service, which brings onDestroy.
    	        stopSelf();
            }
        }

    	// The super call queues the intent as usual, so the cancel intent also reaches
    	// onHandleIntent, where it does nothing.
    	return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        Playlist loaded = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before the read, so age is measured from the start of the
                // load.
                long now = System.currentTimeMillis();
                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example: timestamp 1000, now 5000 and max age 3600000 give age 4000, which
                    // is fresh; a max age of 0 or less accepts any age.
                    long age = now - loader.timestamp;
                    if (maxAgeMilliseconds <= 0 || age >= 0 && age <= maxAgeMilliseconds) {
                        loaded = loader.createPlaylist(this);

                        // We check if this load action's was cancelled
                        // in onHandleIntent.
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(loaded);
                    } else if (age < 0 || age > maxAgeMilliseconds) {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnf) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loaded;
    }

    /**
     * The playlist is wrapped in a new loader, which becomes the field onDestroy looks at; because
     * the status is SAVING, onDestroy leaves it alone. Success gives SAVED and a save broadcast,
     * any other outcome ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    saved = true;
                    broadcastPlaylistSaved(filename);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;

        // The status is also persisted so that readStatus can report it.
        saveStatusPref(STATUS_PREF_KEY, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent;
        broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_SAVE_IS_OVER);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    private void saveStatusPref(String key, PlaylistStatus status) {
        SharedPreferences sharedPrefs = getSharedPreferences(
                "com.soltazo.anmsoun.Audioplayer_1587955152_4328d8ddae.PlaylistManager",
                Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
            if (sharedPrefsEditor != null) {
                sharedPrefsEditor.putString(key, status.name());
                // commit writes synchronously, so readStatus sees the new value as soon as
                // setStatus returns.
                sharedPrefsEditor.commit();
            }
        }
    }

    /**
     * The status name always goes in; filename and id only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent;
        broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // Reads the field, so each caller sets the status before broadcasting.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(broadcastIntent);
    }

    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Must use the same preferences file name as saveStatusPref.
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                "com.soltazo.anmsoun.Audioplayer_1587955152_4328d8ddae.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            // Before any status has been saved, the result stays UNKNOWN; valueOf throws
            // IllegalArgumentException for a stored name that is not a PlaylistStatus constant.
            if (sharedPrefs.contains(STATUS_PREF_KEY)) {
                status = PlaylistStatus.valueOf(sharedPrefs.getString(STATUS_PREF_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }
}
