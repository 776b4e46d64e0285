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

/**
 * An {@link IntentService} subclass for loading, expanding and saving playlists.
 *
 * This @IntentService performs loading, expanding and saving of playlists in background.
 */
public class Audioplayer_1587951496_33c06133ad_PlaylistManager extends IntentService {
    /**
     * common prefix for all actions in this app
     */
    private static final String ACTION_PREFIX = "com.soltazo.anmsoun.Audioplayer_1587951496_33c06133ad.PlaylistManager.";
    /**
     * action name for loading a playlist from a file in external storage
     */
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    /**
     * action name for cancelling loading of a playlist
     */
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    /**
     * action name for saving a playlist to a file in external storage
     */
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    /**
     * action name for expanding playlist
     */
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    /**
     * common prefix for all broadcasts from this app
     */
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    /**
     * identifies the action name for broadcasting that the playlist was loaded
     */
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    /**
     * broadcast indicating that the playlist could not be loaded
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    /**
     * identifies the action name for broadcasting that the playlist was saved
     */
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    /**
     * identifies the action name for broadcasting that the playlist was expanded
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    /**
     * identifies broadcasting that a particular error has occurred
     */
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    /**
     * identifies the name of persistent storage for preferences set by the PlaylistManager
     */
    private static final String PREFS_NAME = "com.soltazo.anmsoun.Audioplayer_1587951496_33c06133ad.PlaylistManager";
    /**
     * identifies the filename of the playlist
     */
    public static final String EXTRA_FILENAME = "com.soltazo.anmsoun.PlaylistManager.extra.FILENAME";
    /**
     * a playlist identifier
     */
    public static final String EXTRA_PLAYLIST_ID = "com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * a playlist status
     */
    public static final String EXTRA_STATUS = "com.soltazo.anmsoun.PlaylistManager.extra.STATUS";
    /**
     * resource ID for array of file names
     */
    public static final String EXTRA_FILES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.FILES_RES_ID";
    /**
     * resource ID for array of titles
     */
    public static final String EXTRA_TITLES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.TITLES_RES_ID";
    /**
     * resource ID for array of descriptions
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /**
     * resource ID for array of track types
     */
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * for saving the expanded playlist with the given name
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.soltazo.anmsoun.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * maximum age (in milliseconds) of playlist
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.soltazo.anmsoun.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * default maximum age (in milliseconds) of playlist
     */
    public static final long DEFAULT_MAX_AGE_MILLISECS = DateUtils.DAY_IN_MILLIS;

    /**
     * broadcast manager to broadcast result of loading or expanding playlist
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * to hold reference to the PlaylistLoader for getting notified from the same of the loading status.
     */
    private volatile Playlist.PlaylistLoader playlistStore;
    /**
     * to hold reference to the PlaylistExpander for getting notified from the same of the expanding status
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * indicates if things should be cancelled
     */
    private volatile boolean cancelled;
    /**
     * status of the playlist
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * current playlist for expanding
     */
    private static Playlist currentPlaylist;

    /**
     * The name given to the superclass names the worker thread on which onHandleIntent runs.
     */
    public Audioplayer_1587951496_33c06133ad_PlaylistManager() {
        super("Audioplayer_1587951496_33c06133ad_PlaylistManager");
    }

    /**
     * create an Intent that asks this service to load a playlist
     * @param context context to create the intent in
     * @param fileName name of file where playlist is stored
     * @return  new Intent
     */
    static Intent createLoadIntent(Context context, String fileName) {
        // This is an explicit intent aimed at this service. A max age of 0 turns off the age check
        // because loadPlaylist compares age only when maxAgeMillisecs is above 0.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587951496_33c06133ad_PlaylistManager.class);
        intent.putExtra(Audioplayer_1587951496_33c06133ad_PlaylistManager.EXTRA_FILENAME, fileName);
        // do not check the age of the stored playlist; load it even if it is too old.
        intent.putExtra(Audioplayer_1587951496_33c06133ad_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * loads playlist from file in external storage
     *
     * @param fileName filename of the playlist to load
     *
     * @return the playlist loaded, null if it could not be loaded
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
        // The loader is kept in a field so that onStartCommand and onDestroy can mark it cancelled
        // while load() runs on the worker thread. Returns null when the playlist is stale,
        // missing, unreadable, cancelled or failed. After a cancel the status is left as the
        // caller set it.
        playlistStore = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (playlistStore != null) {
            try {
                // Taken before the read. Age is this time minus the stored timestamp. With the
                // default limit of 86,400,000 ms, a timestamp 90,000,000 ms old is STALE. A
                // timestamp in the future gives a negative age and is STALE too.
                long now = System.currentTimeMillis();
                playlistStore.load(this, fileName);
                if ((!playlistStore.isCancelled()) && (!playlistStore.hasFailed())) {
                    long age = now - playlistStore.timestamp;    // diff in millisecs - negative if the clock was set back
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // AudioService hears about the loaded playlist here, before onHandleIntent
                        // checks whether the load was cancelled.
                        playlist = playlistStore.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
                else if (playlistStore.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException exc) {
                // This clause must come before the IOException clause because
                // FileNotFoundException is a subclass of it. NOT_FOUND keeps a missing file apart
                // from a read error.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException exc) {
                exc.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * read the playlist status from the shared preferences
     * @param context context in which the query for status is run
     * @return  status of the playlist as read from shared preferences
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Returns UNKNOWN when no status has been stored yet. valueOf throws
        // IllegalArgumentException for a name that is not an enum constant, so renaming a
        // PlaylistStatus constant breaks values already stored.
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        // This is the same preferences file that saveStatus writes.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ((settings != null) && settings.contains("STATUS"))
            playlistStatus = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return playlistStatus;
    }

    /**
     * returns prefix for all actions
     * @return prefix for all actions from this app
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * set the current playlist for expanding
     * @param playlist the playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // The field is static, so all service instances and callers share it. ACTION_EXPAND and
        // ACTION_SAVE both read it.
        currentPlaylist = playlist;
    }

    /**
     * saves the playlist to external storage
     *
     * @param playlist playlist to save
     * @param fileName filename of the playlist to load
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        // A null playlist, or a null or empty file name, skips the write and ends in ERROR_SAVING
        // with an error broadcast.
        if ((playlist != null) && (fileName != null) && (!"".equals(fileName))) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new Playlist.PlaylistLoader(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(fileName);
                    return;
                } catch (IOException exc) {
                    exc.printStackTrace();
                }
            }
        }

        // Reached only when the arguments were rejected or the write threw.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    // set the playlist status to the given value
    private void setStatus(PlaylistStatus playlistStatus) {
        // Updates the in-memory field and the persisted copy together. The static status queries
        // read only the persisted copy.
        status = playlistStatus;
        saveStatus("STATUS", playlistStatus);
    }

    // broadcasts that the playlist has been stored
    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Audioplayer_1587951496_33c06133ad_PlaylistManager.EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

    // store a preference value named key in persistent storage
    private void saveStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, playlistStatus.name());
                // commit() writes synchronously, so readStatus sees the new value as soon as this
                // returns.
                editor.commit();
            }
        }
    }

    /**
     * The broadcast carries the current status name, so setStatus must be called before this. The
     * file name and playlist id are added only when they are non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Audioplayer_1587951496_33c06133ad_PlaylistManager.EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(Audioplayer_1587951496_33c06133ad_PlaylistManager.EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(Audioplayer_1587951496_33c06133ad_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * returns the current playlist
     * @return the current playlist, null if none has been set
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * check if the playlist is being expanded
     * @param context the context
     *
     * @return true if the playlist is being expanded
     */
    static boolean isExpanding(ContextWrapper context) {
        // Reads the persisted status, so this works without a service instance. A stored status
        // stays in place until the next setStatus.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * check if the playlist is being loaded or expanded
     * @param context the context
     *
     * @return true if the playlist is being loaded or if it is being expanded
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        // Only LOADING and EXPANDING count. Every other status, including UNKNOWN, gives false.
        PlaylistStatus status = readStatus(context);
        if ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING))
            return true;

        return false;
    }

    /**
     * check if the playlist is being saved or expanded
     * @param context the context
     *
     * @return true if the playlist is being saved or if it is being expanded
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        // Only SAVING and EXPANDING count.
        PlaylistStatus status = readStatus(context);
        if ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING))
            return true;

        return false;
    }

    /**
     * initialises this service
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method depends on this manager, so it must be set before any intent is
        // handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * cleans up this service
     */
    @Override
    public void onDestroy() {
        // The loader is not cancelled while the status is SAVING, so a write in progress is not
        // marked cancelled.
        if ((status != PlaylistStatus.SAVING) && (playlistStore != null) && ((playlistStore.isPending() || playlistStore.isRunning()))) {
            // signal the loader to stop
            playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if ((expander != null) && ((expander.isPending() || expander.isRunning()))) {
            // signal the expander to stop
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Process an intent that may have specified an action to load, expand or save a playlist.
     * This method is invoked on a worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     *
     * @param intent Intent specifying which action to execute
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before the file name is checked, so isLoadingOrExpanding
                // reports true for the whole request.
                setStatus(PlaylistStatus.LOADING);
                // load the playlist in the given file
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // If the extra is missing, the one-day default applies. A value of 0 turns the age
                // check off.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                // A missing or empty name gives ERROR_LOADING and then the error broadcast after
                // this branch.
                if ((fileName == null) || ("".equals(fileName)))
                    setStatus(PlaylistStatus.ERROR_LOADING);
                else {
                    final Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
                    // Any one of the three cancel flags sends the request to CANCELLED_LOADING,
                    // even when a playlist was loaded.
                    if (!cancelled && ((playlistStore == null) || (!playlistStore.isCancelled())) &&
                            ((expander == null) || (!expander.isCancelled()))) {
                        if (playlist != null) {
                            // Broadcast the event if the playlist was loaded
                            if (playlist != null) {
                                Intent intn = new Intent();
                                intn.setAction(BROADCAST_PLAYLIST_LOADED);
                                intn.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before the broadcast so that receivers calling
                                // getCurrentPlaylist get the new playlist.
                                this.currentPlaylist = playlist;
                                intn.putExtra(Audioplayer_1587951496_33c06133ad_PlaylistManager.EXTRA_FILENAME, fileName);
                                intn.putExtra(Audioplayer_1587951496_33c06133ad_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(intn);
                            }

                            return;
                        }
                        else {
                            Intent intn = new Intent();
                            intn.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            intn.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here is STALE, NOT_FOUND or ERROR_LOADING.
                            intn.putExtra(Audioplayer_1587951496_33c06133ad_PlaylistManager.EXTRA_STATUS, status.name());
                            intn.putExtra(Audioplayer_1587951496_33c06133ad_PlaylistManager.EXTRA_FILENAME, fileName);
                            broadcastManager.sendBroadcast(intn);
                            return;
                        }
                    }

                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                    return;
                }

                broadcastError(fileName, null);
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is persisted before any checks, so isExpanding is true while the
                // resources are read.
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;

                    // Each resource ID must name a string array. A missing extra defaults to 0,
                    // for which getStringArray throws Resources.NotFoundException.
                    final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag set and a non-empty name. A null name passes this
                    // test, and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = (!"".equals(fileName)) && intent.getBooleanExtra(Audioplayer_1587951496_33c06133ad_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
                    final Playlist expandedPlaylist;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        expandedPlaylist = null;
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Kept in a field so that a cancel from onStartCommand or onDestroy
                            // can reach it during expand.
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResID);
                                String[] titles = res.getStringArray(titlesResID);
                                String[] descriptions = res.getStringArray(descriptionsResID);
                                String[] trackTypes = res.getStringArray(trackTypesResID);

                                // id and name go through the constructor. The remaining metadata
                                // is copied from the source playlist.
                                expander.artwork = playlist.artwork;
                                expander.author = playlist.author;
                                expander.description = playlist.description;
                                expander.category = playlist.category;
                                expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                            else
                                expandedPlaylist = null;
                        }
                        else
                            expandedPlaylist = null;
                    } else
                        expandedPlaylist = null;

                    // Goes on unless the expander was cancelled. A cancel after build() still ends
                    // in CANCELLED_EXPANDING.
                    if ((expander == null) || (expander != null && (!expander.isCancelled()))) {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            // Broadcast the event if the playlist was expanded
                            if (expandedPlaylist != null) {
                                Intent intn = new Intent();
                                intn.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                intn.addCategory(Intent.CATEGORY_DEFAULT);
                                // The expanded playlist replaces the current one before the
                                // broadcast and before any save.
                                this.currentPlaylist = expandedPlaylist;
                                intn.putExtra(Audioplayer_1587951496_33c06133ad_PlaylistManager.EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                                broadcastManager.sendBroadcast(intn);
                            }

                            // The status moves from EXPANDED to SAVING, then to SAVED or
                            // ERROR_SAVING.
                            if (saveAfterExpanding) {
                                savePlaylist(expandedPlaylist, fileName);
                            }

                            return;
                        }
                        else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                            return;
                        }
                    }

                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }
                else {
                    // There is no current playlist to expand, so no playlist id is sent.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves the static current playlist. A null one ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand()
            }
        }
    }

    /** Called by the system every time a client explicitly starts the service by calling
     * {@link android.content.Context#startService}. A CANCEL request is handled here
     * at once, before any queued intents are processed.
     *
     * @param intent The Intent supplied to {@link android.content.Context#startService}
     * @param flags  Additional data about this start request. Currently either
     *               0, {@link #START_FLAG_REDELIVERY}, or {@link #START_FLAG_RETRY}.
     * @param startId A unique integer representing this specific request to
     *                start.  Use with {@link #stopSelf(int)}.
     *
     * @return see {@link #START_STICKY} and {@link #START_NOT_STICKY} for the results
     *
     * @see android.content.Context#startService
     * @see #START_STICKY
     * @see #START_NOT_STICKY
     * @see #START_REDELIVER_INTENT
     * @see #START_STICKY_COMPATIBILITY
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread for every start request, so a cancel takes effect while the
        // worker thread is busy with an earlier intent.
        final String action = (intent != null) ? intent.getAction() : null;
        if (action != null) {
            if (ACTION_CANCEL.equals(action)) {
                // perform cancelling immediately
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                stopSelf();
            }
        }

        // The superclass queues the intent for onHandleIntent. CANCEL is queued too, and it does
        // nothing there.
        return super.onStartCommand(intent, flags, startId);
    }
}
