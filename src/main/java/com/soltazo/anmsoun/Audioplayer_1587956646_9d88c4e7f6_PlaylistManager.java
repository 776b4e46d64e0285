/*
 * An IntentService that loads, expands and saves a playlist on its worker thread, one queued
 * intent at a time, and reports each outcome as a local broadcast. Progress is kept as a
 * PlaylistStatus, both in a volatile field and in SharedPreferences through setStatus, so other
 * components can query it through the static read helpers without a service instance. A static
 * current playlist links the steps: a successful load or expansion stores it, and expansion and
 * saving read it, so an expand needs an earlier load or setCurrentPlaylist. Cancel intents are
 * caught in onStartCommand on the main thread and act on the loader or expander the worker is
 * using.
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

public class Audioplayer_1587956646_9d88c4e7f6_PlaylistManager extends IntentService {

    /**
     * Set only by a cancel action on the main thread and read by the worker after a load and
     * before an expansion. It is volatile so the worker sees the change.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status passed to setStatus. The error and not-loaded broadcasts
     * read it to report why an operation ended.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The loader or expander now at work, held in fields so onStartCommand and onDestroy on the
     * main thread can cancel it. A new loader is assigned for every load and every save.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Static, so it outlives a single service instance and is shared with callers of
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcaster;

    private static final String ACTION_PREFIX = "com.soltazo.anmsoun.Audioplayer_1587956646_9d88c4e7f6.PlaylistManager.";

    public static String getActionPrefix() {return ACTION_PREFIX;}

    /**
     * Actions the service accepts. Of these, only createLoadIntent builds an intent here.
     */
    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    /**
     * Sent through LocalBroadcastManager, so only receivers in the same process get them, and they
     * must match these exact strings.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";

    private static final String EXTRA_FILENAME = "com.soltazo.anmsoun.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLSECS = "com.soltazo.anmsoun.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RESID = "com.soltazo.anmsoun.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RESID = "com.soltazo.anmsoun.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_TRACKTYPES_RESID = "com.soltazo.anmsoun.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RESID = "com.soltazo.anmsoun.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.soltazo.anmsoun.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = "com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.soltazo.anmsoun.PlaylistManager.extra.STATUS";

    public Audioplayer_1587956646_9d88c4e7f6_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(Audioplayer_1587956646_9d88c4e7f6_PlaylistManager.class.getSimpleName());
    }

    /**
     * Builds an explicit intent aimed at this service. A max age of 0 makes loadPlaylist accept
     * the file however old it is.
     */
    static Intent createLoadIntent(Context context, String filenameStr) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587956646_9d88c4e7f6_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, filenameStr);
        intent.putExtra(EXTRA_MAX_AGE_MILLSECS, 0L);

        return intent;
    }

    /**
     * Returns null when the playlist is stale, missing, unreadable or interrupted. On a cancel
     * no status is set here, so status stays LOADING.
     */
    private Playlist loadPlaylist(String filenameStr, long maxAgeMillisecs) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The clock is read before loading, so the age is measured from when the load
                // began. Example: timestamp 1000, currentTime 5000 and max age 3000 give an age of
                // 4000, which exceeds 3000, so the result is STALE. With a max age of 0 the same
                // file is FRESH.
                long currentTime = System.currentTimeMillis();

                loader.load(this, filenameStr);
                if (!loader.isCancelled() && !loader.hasFailed()) { // We haven't been interrupted
                    long playlistAge = currentTime - loader.timestamp;
                    // && binds tighter than ||, so this reads as maxAge <= 0 or (0 <= age <=
                    // maxAge). A negative age, with the timestamp after currentTime, counts as
                    // stale whenever a positive max age applies.
                    if (maxAgeMillisecs <= 0L || playlistAge >= 0L && playlistAge <= maxAgeMillisecs) {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService hears of the playlist before onHandleIntent stores it as
                        // the current one and sends the loaded broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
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

        return playlist;
    }

    /**
     * Keeps the field and the stored preference in step. commit writes synchronously, so a
     * readStatus call from elsewhere sees the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus("STATUS", status);
    }

    /**
     * Reads the stored status rather than the field, so these helpers work without a running
     * service instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);

        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);

        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static Playlist getCurrentPlaylist() {return currentPlaylist;}

    static void setCurrentPlaylist(Playlist playlist) {currentPlaylist = playlist;}

    /**
     * Returns UNKNOWN when nothing has been stored yet. valueOf throws IllegalArgumentException if
     * the stored string matches no PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // The preferences file name must match the one storeStatus writes to, or status reads and
        // writes would go to different files.
        SharedPreferences statePrfs = contextWrapper.getSharedPreferences("com.soltazo.anmsoun.Audioplayer_1587956646_9d88c4e7f6.PlaylistManager", MODE_PRIVATE);

        if (statePrfs != null) {
            if (statePrfs.contains("STATUS")) {
                String statusStr = statePrfs.getString("STATUS", PlaylistStatus.UNKNOWN.name());

                status = PlaylistStatus.valueOf(statusStr);
            }
        }

        return status;
    }

    private void storeStatus(String key, PlaylistStatus status) {
        SharedPreferences statePrfs = getSharedPreferences("com.soltazo.anmsoun.Audioplayer_1587956646_9d88c4e7f6.PlaylistManager", MODE_PRIVATE);

        if (statePrfs != null) {
            SharedPreferences.Editor prfsEditor = statePrfs.edit();

            if (prfsEditor != null) {
                prfsEditor.putString(key, status.name());
                prfsEditor.commit();
            }
        }
    }

    /**
     * Rejects a null playlist or a null or empty file name before touching storage. Every failure
     * path ends in ERROR_SAVING and an error broadcast that carries the file name, which may be
     * null.
     */
    private void savePlaylist(Playlist playlist, String filenameStr) {

        boolean error = false;

        if (playlist != null && filenameStr != null && !"".equals(filenameStr)) {
            setStatus(PlaylistStatus.SAVING);

            // Stored in the field so a cancel action can reach it. onDestroy skips cancelling it
            // while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filenameStr);
                    setStatus(PlaylistStatus.SAVED);

                    broadcastPlaylistSaved(filenameStr);
                } catch (IOException e) {
                    e.printStackTrace();

                    error = true;
                }
            }
        } else {
            error = true;
        }

        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // setStatus runs first because broadcastError reports the status field, which then
            // reads ERROR_SAVING.
            broadcastError(filenameStr, null);
        }
    }

    private void broadcastPlaylistSaved(String filenameStr) {
        Intent playlistLoadedIntent = new Intent();

        playlistLoadedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playlistLoadedIntent.putExtra(EXTRA_FILENAME, filenameStr);

        broadcaster.sendBroadcast(playlistLoadedIntent);
    }

    /**
     * Callers must set the status first, since the broadcast copies the field. File name and
     * playlist id are added only when they are non-null, so receivers must allow either to be
     * absent.
     */
    private void broadcastError(String filenameStr, String playlistIdStr) {
        Intent errorIntent = new Intent();

        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);

        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filenameStr != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filenameStr);
        }
        if (playlistIdStr != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistIdStr);
        }

        broadcaster.sendBroadcast(errorIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created before any intent reaches onHandleIntent, which every broadcast helper depends
        // on.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save is left to finish so a file being written is not abandoned. A running or pending
        // load is stopped by setting its state to CANCELLED directly.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    // onStartCommand is called before onHandleIntent
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            // onStartCommand runs on the main thread while the worker may still be busy with an
            // earlier intent, so handling cancel here takes effect at once instead of after the
            // queued work. stopSelf leads to onDestroy, which cancels any remaining workers.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                stopSelf();
            }
        }

        // Every intent, cancel included, is still queued for onHandleIntent, which ignores the
        // cancel action.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Set before the file name is checked, so isLoadingOrExpanding reports true for
                // the whole load.
                setStatus(PlaylistStatus.LOADING);

                String filenameStr = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, the max age defaults to one day.
                // createLoadIntent always passes 0.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLSECS, DateUtils.DAY_IN_MILLIS);

                if (filenameStr != null && !"".equals(filenameStr)) {
                    Playlist playlist = loadPlaylist(filenameStr, maxAgeMillisecs);

                    // Cancellation is checked before the result, so a playlist loaded during a
                    // cancel is discarded. The && terms bind before the || terms.
                    if (cancelled || loader != null && loader.isCancelled() ||
                            expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filenameStr, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent playlistLoadedIntent = new Intent();

                            playlistLoadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Stored before the broadcast so receivers that call
                            // getCurrentPlaylist get the new playlist.
                            currentPlaylist = playlist;
                            playlistLoadedIntent.putExtra(EXTRA_FILENAME, filenameStr);
                            playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            broadcaster.sendBroadcast(playlistLoadedIntent);
                        }
                    } else {
                        Intent playlistNotLoadedIntent = new Intent();

                        playlistNotLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // The status here is the one loadPlaylist set: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filenameStr);

                        broadcaster.sendBroadcast(playlistNotLoadedIntent);
                    }
                } else {
                    // A missing or empty file name reports ERROR_LOADING with no file extra.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filenameStr, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                if (currentPlaylist != null) {
                    String playlistId = currentPlaylist.id;
                    // Each resource id defaults to 0 when its extra is absent, and getStringArray
                    // throws Resources.NotFoundException for an id it cannot find, so callers must
                    // supply all four.
                    int fileNamesResId = intent.getIntExtra(EXTRA_FILES_RESID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RESID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RESID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACKTYPES_RESID, 0);
                    String filenameStr = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty file name turns saving off. A null name is not equal to "", so the
                    // extra is read, and savePlaylist later rejects the null name with
                    // ERROR_SAVING.
                    boolean saveAfterExpanding =
                            (!"".equals(filenameStr) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false);
                    Playlist expandedPlaylist = null;

                    // Checked before any work starts, so a cancel that arrived earlier ends the
                    // expansion with CANCELLED_EXPANDING.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else if (currentPlaylist != null) {
                        Resources res = getResources();

                        if (res != null) {
                            // Held in the field so a cancel action or onDestroy can stop it during
                            // expand.
                            expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);

                            if (expander != null) {
                                String[] fileNames = res.getStringArray(fileNamesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String []trackTypes = res.getStringArray(trackTypesResId);

                                // Carry the source playlist's details over to the expanded one
                                expander.description = currentPlaylist.description;
                                expander.author = currentPlaylist.author;
                                expander.artwork = currentPlaylist.artwork;
                                expander.category = currentPlaylist.category;

                                expandedPlaylist = expander.expand(fileNames, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancel during expansion wins over any result, so a built playlist is
                    // dropped.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        if (expandedPlaylist != null) {
                            Intent playlistExpandedIntent = new Intent();

                            playlistExpandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // The expanded playlist replaces the source, so a later ACTION_SAVE
                            // writes the expanded version.
                            currentPlaylist = expandedPlaylist;
                            playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

                            broadcaster.sendBroadcast(playlistExpandedIntent);
                        }

                        // The save runs in the same worker pass, so the status moves from EXPANDED
                        // through SAVING to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filenameStr);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Reached when no playlist was loaded or set. The error broadcast carries
                    // neither a file name nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set here even if savePlaylist then rejects its arguments and switches
                // to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                // Saves whatever is current: the last loaded or expanded playlist, or null if
                // there is none.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }
}
