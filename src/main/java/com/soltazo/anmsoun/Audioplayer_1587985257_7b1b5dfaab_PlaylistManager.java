/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. Each step writes a PlaylistStatus both to a
 * volatile field and to private SharedPreferences under the key STATUS. That lets other components
 * poll progress through the static readStatus helpers without binding to the service. A loaded or
 * expanded playlist becomes the static currentPlaylist, which a later EXPAND or SAVE request works
 * on, so EXPAND needs a prior LOAD or setCurrentPlaylist. CANCEL is acted on in onStartCommand on
 * the main thread, because a queued intent would otherwise wait behind the running one.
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

public class Audioplayer_1587985257_7b1b5dfaab_PlaylistManager extends IntentService {

    /**
     * Static, so it outlives a service instance for as long as the process lives, letting EXPAND
     * and SAVE act on a playlist loaded by an earlier run of the service.
     */
    private static Playlist currentPlaylist;

    /**
     * An {@link IntentService} subclass for handling asynchronous task requests in
     * a service on a separate handler thread.
     *
     * @see IntentService
     */
    public Audioplayer_1587985257_7b1b5dfaab_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1587985257_7b1b5dfaab_PlaylistManager");
    }

    /**
     * Prefixes only the action and broadcast names; the EXTRA keys use a different prefix, so
     * getPackagePrefix does not produce those.
     */
    private static final String PACKAGE_PREFIX = "com.soltazo.anmsoun.Audioplayer_1587985257_7b1b5dfaab.PlaylistManager.";

    public static final String ACTION_CANCEL =
            PACKAGE_PREFIX + "action.CANCEL";
    public static final String ACTION_LOAD =
            PACKAGE_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND =
            PACKAGE_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE =
            PACKAGE_PREFIX + "action.SAVE";

    /**
     * All of these are sent through the LocalBroadcastManager created in onCreate, so receivers
     * must register with that local manager.
     */
    public static final String BROADCAST_PLAYLIST_LOADED =
            PACKAGE_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            PACKAGE_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            PACKAGE_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            PACKAGE_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR =
            PACKAGE_PREFIX + "broadcast.ERROR";

    public static final String EXTRA_FILENAME =
            "com.soltazo.anmsoun.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.soltazo.anmsoun.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID =
            "com.soltazo.anmsoun.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.soltazo.anmsoun.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.soltazo.anmsoun.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.soltazo.anmsoun.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.soltazo.anmsoun.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID =
            "com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS =
            "com.soltazo.anmsoun.PlaylistManager.extra.STATUS";

    /**
     * Last status set by this instance; broadcastError and the NOT_LOADED broadcast read it, so
     * setStatus must come before them. Volatile because onDestroy and onStartCommand read it on
     * the main thread while onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Written by the worker thread and cancelled from the main thread in onStartCommand or
     * onDestroy, hence volatile.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only in onStartCommand when a CANCEL arrives; onHandleIntent checks it after a load and
     * before an expand.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;

    /**
     * Creates an intent requesting the PlaylistManager to load a playlist from a file.
     *
     * @param context current Context
     * @param filename name of the file to load the playlist from
     * @return the fully prepared intent
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_LOAD);
        intent.setClass(context, Audioplayer_1587985257_7b1b5dfaab_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Zero disables the age check. Without this extra, onHandleIntent defaults to one day.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Reads the file through a new PlaylistLoader and returns the playlist only when it is fresh
     * enough; every other outcome returns null and leaves the reason in status. With the one-day
     * default of 86,400,000 ms, data stamped 172,800,000 ms ago gives STALE, and a timestamp later
     * than now gives a negative age, which also counts as STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSeconds) {
        Playlist playlist = null;
        PlaylistStatus playlistStatus = null;
        // Stored in the field before reading, so a CANCEL handled on the main thread can reach
        // this loader while it runs.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before the read, so the time spent reading does not add to the data's age.
                long currentMillis = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled read sets no status here, so the caller's LOADING stays in place.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long dataAge = currentMillis - loader.timestamp;
                    if (maxAgeMilliSeconds <= 0 || (dataAge >= 0 && dataAge <= maxAgeMilliSeconds)) {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // FRESH is stored and AudioService is told before onHandleIntent checks
                        // for cancellation, so AudioService holds this playlist even if the
                        // request then ends as CANCELLED_LOADING.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else {
                        playlistStatus = PlaylistStatus.STALE;
                    }
                }
                else if (loader.hasFailed()) {
                    playlistStatus = PlaylistStatus.ERROR_LOADING;
                }
            }
            catch (FileNotFoundException e) {
                playlistStatus = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException e) {
                e.printStackTrace();
                playlistStatus = PlaylistStatus.ERROR_LOADING;
            }
            if (playlistStatus != null) {
                setStatus(playlistStatus);
            }
        }
        return playlist;
    }

    /**
     * Static, so any component can poll without a service instance; returns UNKNOWN until a status
     * has been stored. The preferences name must match the one in storeStatus, which writes
     * status.name() for valueOf to map back.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(
                "com.soltazo.anmsoun.Audioplayer_1587985257_7b1b5dfaab.PlaylistManager", MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains("STATUS")) {
                playlistStatus =
                        PlaylistStatus.valueOf(preferences.getString("STATUS",
                                                                     PlaylistStatus.UNKNOWN.name()));
            }
        }
        return playlistStatus;
    }

    public static String getPackagePrefix() {
        return PACKAGE_PREFIX;
    }

    /**
     * Lets callers supply the playlist that an EXPAND or SAVE request will use, without loading it
     * through this service.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException all end as ERROR_SAVING with an
     * error broadcast; success returns early after the SAVED broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the loader while status is SAVING makes onDestroy leave this loader alone.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Changes the in-memory value used in broadcast extras and the stored copy read by readStatus
     * together, so pollers and receivers see the same status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The parameter named className is used as the preference key, and the only caller passes
     * STATUS, matching readStatus. commit writes synchronously on the worker thread before the
     * next step runs.
     */
    private void storeStatus(String className, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(
                "com.soltazo.anmsoun.Audioplayer_1587985257_7b1b5dfaab.PlaylistManager", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(className, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The extras carry the current status name, so each caller sets the failure status first; a
     * null filename or playlistId is left out instead of being sent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These helpers read the stored status rather than an instance field, so they answer from any
     * component, even while no service instance exists.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses this manager, and onCreate runs before any intent is
        // delivered.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // a playlist that is being saved is left to finish
        if (status != PlaylistStatus.SAVING
                && (loader != null) && (loader.isPending() || loader.isRunning())) {
            // Cancellation reaches the loader by setting its state directly; loadPlaylist then
            // sees isCancelled and leaves LOADING in place.
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Intents run here one at a time in arrival order, so a LOAD queued before an EXPAND finishes
     * first and leaves currentPlaylist for it. LOAD, EXPAND and SAVE each set a progress status
     * first and end with at least one broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisec = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                Playlist playlist;
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else{
                    playlist = loadPlaylist(filename, maxAgeMillisec);
                    // Cancellation is checked again after the read, because CANCEL may set the
                    // flag after loadPlaylist has already returned a playlist; that playlist is
                    // then not broadcast.
                    if (cancelled ||
                            (loader != null && loader.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // For LOAD, currentPlaylist is replaced only here, after the
                                // cancellation check, so a cancelled load leaves it unchanged.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                    }
                    else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries STALE, NOT_FOUND or ERROR_LOADING.
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // With no playlist from an earlier LOAD or setCurrentPlaylist, the request ends as
                // ERROR_EXPANDING with neither filename nor id in the broadcast.
                Playlist shallowPlaylist = currentPlaylist;
                if (shallowPlaylist != null) {
                    String playlistId = shallowPlaylist.id;
                    // A missing resource-ID extra gives 0, which is passed to getStringArray as it
                    // is.
                    final int extractedFilesResId =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int extractedTitlesResId =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int extractedDescriptionsResId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int extractedTrackTypesResId =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, since "".equals(null) is false, so with
                    // the extra set savePlaylist is called and reports ERROR_SAVING.
                    final boolean save =
                            !"".equals(filename)
                                    && intent.getBooleanExtra(
                                    EXTRA_SAVE_AFTER_EXPANDING, false);
                    String[] files = null;
                    String[] titles = null;
                    String[] descriptions = null;
                    String[] tracktypes = null;
                    Playlist playlist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, shallowPlaylist.id);
                        return;
                    }
                    else {
                        if (shallowPlaylist != null) {
                            final Resources resources = getResources();
                            if (resources != null) {
                                // Assigned before expanding so a CANCEL can reach it while expand
                                // runs; it takes the shallow playlist's id, name and metadata, and
                                // the four arrays supply the tracks.
                                expander = new Playlist.PlaylistExpander(playlistId, shallowPlaylist.name);
                                if (expander != null) {
                                    files = resources.
                                            getStringArray(extractedFilesResId);
                                    titles = resources.
                                            getStringArray(extractedTitlesResId);
                                    descriptions = resources.
                                            getStringArray(extractedDescriptionsResId);
                                    tracktypes = resources.
                                            getStringArray(extractedTrackTypesResId);
                                    expander.description = shallowPlaylist.description;
                                    expander.author = shallowPlaylist.author;
                                    expander.artwork = shallowPlaylist.artwork;
                                    expander.category = shallowPlaylist.category;
                                    playlist = expander
                                            .expand(files, titles, descriptions, tracktypes)
                                            .build();
                                }
                            }
                        }
                    }

                    // A cancel during expand is checked before the result is used, so a playlist
                    // built by a cancelled expander is dropped and currentPlaylist keeps the
                    // shallow one.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // Saving comes after the EXPANDED broadcast, so the stored status then
                        // moves on to SAVING and then SAVED or ERROR_SAVING.
                        if (save) {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Saves currentPlaylist as it stands; savePlaylist sets SAVING again and reports a
                // null playlist as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                Playlist playlist = currentPlaylist;
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                //do nothing, the cancellation flag should have been set on the executing
                //intent service before this
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before IntentService queues it; this is the
     * only way a CANCEL can reach a request the worker is running. Unlike onDestroy, it cancels
     * the loader even during a save.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The super call queues the intent, so a CANCEL also reaches onHandleIntent, where it does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
