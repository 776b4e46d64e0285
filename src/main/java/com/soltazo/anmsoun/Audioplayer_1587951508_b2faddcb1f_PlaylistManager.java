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
 *  Provides asynchronous operations to handle {@linkplain Playlist}s, namely
 *  loading, expanding, and saving them. It sends broadcasts as important events
 *  occur.
 */

public class Audioplayer_1587951508_b2faddcb1f_PlaylistManager extends IntentService {

    /**
     * Handled in onStartCommand on the main thread, so it reaches work that is already running
     * instead of waiting in the worker queue behind it.
     */
    public static final String ACTION_CANCEL =
            "com.soltazo.anmsoun.Audioplayer_1587951508_b2faddcb1f.PlaylistManager.action.CANCEL";

    public static final String ACTION_LOAD =
            "com.soltazo.anmsoun.Audioplayer_1587951508_b2faddcb1f.PlaylistManager.action.LOAD";

    public static final String ACTION_EXPAND =
            "com.soltazo.anmsoun.Audioplayer_1587951508_b2faddcb1f.PlaylistManager.action.EXPAND";

    public static final String ACTION_SAVE =
            "com.soltazo.anmsoun.Audioplayer_1587951508_b2faddcb1f.PlaylistManager.action.SAVE";

    public static final String BROADCAST_ERROR =
            "com.soltazo.anmsoun.Audioplayer_1587951508_b2faddcb1f.PlaylistManager.broadcast.ERROR";

    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.soltazo.anmsoun.Audioplayer_1587951508_b2faddcb1f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.soltazo.anmsoun.Audioplayer_1587951508_b2faddcb1f.PlaylistManager.broadcast.PLAYLIST_LOADED";

    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.soltazo.anmsoun.Audioplayer_1587951508_b2faddcb1f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.soltazo.anmsoun.Audioplayer_1587951508_b2faddcb1f.PlaylistManager.broadcast.PLAYLIST_SAVED";

    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.soltazo.anmsoun.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    public static final String EXTRA_FILENAME =
            "com.soltazo.anmsoun.PlaylistManager.extra.FILENAME";

    public static final String EXTRA_FILES_RES_ID =
            "com.soltazo.anmsoun.PlaylistManager.extra.FILES_RES_ID";

    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.soltazo.anmsoun.PlaylistManager.extra.MAX_AGE_MILLISECS";

    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.soltazo.anmsoun.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    public static final String EXTRA_PLAYLIST_ID =
            "com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Carries PlaylistStatus.name() of the status current when the broadcast is built, so
     * receivers can turn it back into a status with PlaylistStatus.valueOf.
     */
    public static final String EXTRA_STATUS =
            "com.soltazo.anmsoun.PlaylistManager.extra.STATUS";


    public static final String EXTRA_TITLES_RES_ID =
            "com.soltazo.anmsoun.PlaylistManager.extra.TITLES_RES_ID";

    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.soltazo.anmsoun.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * One day, used only when a load intent has no max-age extra.
     */
    public static final long DEFAULT_MAX_AGE_MILLISECS = DateUtils.DAY_IN_MILLIS;

    /**
     * Written by onStartCommand on the main thread and read on the worker thread, hence volatile.
     * Nothing here resets it, so after a cancel every later intent handled by this instance sees
     * it set.
     */
    private volatile boolean cancelled;

    /**
     * Static so the playlist outlives this service instance. LOAD and EXPAND replace it, EXPAND
     * and SAVE read it, and setPlaylist lets other code set it.
     */
    private static Playlist loadedPlaylist;
    /**
     * Replaced on each load or save; onDestroy and onStartCommand act on whichever loader is
     * current.
     */
    private volatile Playlist.PlaylistLoader playlistStore;
    private volatile Playlist.PlaylistExpander playlistExpander;

    /**
     * In-memory copy of the status. updateStatus keeps it and the shared preference in step, and
     * the static is* methods read only the preference.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    private static final String PREFERENCES_BASE_NAME =
            "com.soltazo.anmsoun.Audioplayer_1587951508_b2faddcb1f.PlaylistManager";

    private static final String KEY_STATUS = "STATUS";




    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1587951508_b2faddcb1f_PlaylistManager() {
        super("Audioplayer_1587951508_b2faddcb1f_PlaylistManager");
    }

    /**
     *  Creates an <tt>Intent</tt> which when delivered to this service causes
     *  the playlist saved in <tt>filename</tt> to be loaded, regardless of
     *  its age.
     *  @param  context the current context
     *  @param  filename the name of the file from which to load the playlist
     *  @return the <tt>Intent</tt> that should be delivered to this service
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent loadIntent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1587951508_b2faddcb1f_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        // 0 rather than leaving the extra out, because a missing extra falls back to
        // DEFAULT_MAX_AGE_MILLISECS (one day).
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    /**
     *  Loads a playlist which is made up of the data specified in <tt>filename</tt>.
     *  <p>The saved version of the playlist will be discarded if it is older than
     *  <tt>maxAgeMillisecs</tt>; a value that is not positive disables this check.</p>
     *  @param  filename the name of a file from which to load a saved format of
     *          the playlist
     *  @param  maxAgeMillisecs the maximum allowable age of the saved version,
     *          in milliseconds
     *  @return the loaded playlist or <tt>null</tt> if the playlist could not
     *          be loaded
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist p = null;
        playlistStore = new Playlist.PlaylistLoader();
        if (playlistStore != null) {
            try {
                // The time is taken before reading, so the age counts from when loading began, not
                // from when it finished.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // On a cancel the status is left unchanged (LOADING when called from
                // onHandleIntent) and null is returned.
                if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
                    // loading was cancelled or had an error
                    if (playlistStore.hasFailed()) {
                        updateStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    long age = now - playlistStore.timestamp;
                    // A negative age (timestamp in the future) counts as stale unless the check is
                    // disabled. Example: a max age of 86,400,000 and a file written 90,000,000 ms
                    // ago give STALE and null.
                    if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
                        p = playlistStore.createPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                        // Called before the caller stores p in loadedPlaylist and broadcasts, so
                        // AudioService learns of the playlist first.
                        AudioService.onPlaylistLoaded(p);
                    } else {
                        updateStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return p;
    }

    /**
     *  Reads the playlist status stored in a shared preference for the specified
     *  context.
     *  @param  context the context whose playlist status should be retrieved
     *  @return the playlist status, or <tt>PlaylistStatus.UNKNOWN</tt> if no
     *          status has been previously stored
     *  @see    #writeStatus(String, PlaylistStatus)
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences =
                context.getSharedPreferences(PREFERENCES_BASE_NAME, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(KEY_STATUS)) {
            // valueOf throws IllegalArgumentException for a name that is not a constant. Stored
            // values come from writeStatus via name(), so renaming a PlaylistStatus constant
            // breaks reading statuses already stored.
            status = PlaylistStatus.valueOf(preferences.getString(KEY_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getPrefix() {
        return PREFERENCES_BASE_NAME + '.';
    }

    /**
     * Replaces the playlist that EXPAND and SAVE will work on; no broadcast is sent for this
     * change.
     */
    static void setPlaylist(Playlist newPlaylist) {
        loadedPlaylist = newPlaylist;
    }

    /**
     *  Saves <tt>playlist</tt> to <tt>filename</tt>
     *  and updates the current playlist status if possible.
     *  @param  playlist the playlist to be saved
     *  @param  filename the file in which to save the playlist data
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist occurs when SAVE arrives before any load or setPlaylist. The error
        // broadcast leaves out the filename extra when filename is null.
        if (playlist == null || filename == null || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
        } else {
            // SAVING is set before writing so that onDestroy leaves the loader alone while the
            // write runs.
            updateStatus(PlaylistStatus.SAVING);
            playlistStore = new Playlist.PlaylistLoader(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, filename);
                    updateStatus(PlaylistStatus.SAVED);
                    sendSavedBroadcast(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    updateStatus(PlaylistStatus.ERROR_SAVING);
                    sendErrorBroadcast(filename, null);
                }
            }
        }
    }

    /**
     * Every status change goes through here, so the field and the stored preference always match.
     */
    private void updateStatus(PlaylistStatus newStatus) {
        status = newStatus;
        writeStatus(KEY_STATUS, newStatus);
    }

    /**
     *  Saves the given status to a shared preference.
     *  @param  key the key for a shared preference
     *  @param  status the current status
     *  @see    #readStatus(ContextWrapper)
     */
    private void writeStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences =
                getSharedPreferences(PREFERENCES_BASE_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            if (preferencesEditor != null) {
                preferencesEditor.putString(key, status.name());
                // commit writes synchronously, so readStatus called right after sees the new
                // value. All callers run on the worker thread, so the blocking write does not
                // stall the main thread.
                preferencesEditor.commit();
            }
        }
    }

    /**
     * Sends a broadcast indicating that an error was detected while handling
     * the playlist.
     * @param filename the name of the playlist file, or <tt>null</tt>
     * @param playlistId the id of the playlist, or <tt>null</tt>
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Uses the status already set by updateStatus, so callers must update the status before
        // sending.
        errorIntent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(errorIntent);
    }

    /**
     * Sends a broadcast indicating that the playlist was successfully saved.
     * @param filename the name of the file where the playlist was saved
     */
    private void sendSavedBroadcast(String filename) {
        Intent savedIntent = new Intent();
        savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(savedIntent);
    }

    static Playlist getPlaylist() { return loadedPlaylist; }

    /**
     * These read the stored preference rather than asking a live service, so a status left behind
     * by an operation that never finished still counts.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as both loading and saving, so while an expansion runs, isLoading and
     * isSaving are both true.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The send methods use this field, so they work only after onCreate.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is not cancelled, so onDestroy does not interrupt a write; pending or
        // running loads are marked cancelled.
        if (this.status != PlaylistStatus.SAVING) {
            if (playlistStore != null) {
                if (playlistStore.isPending() || playlistStore.isRunning()) {
                    playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        // The expander is cancelled whatever the status, including during an expand that is set to
        // save afterwards.
        if (playlistExpander != null) {
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     *  Performs the requested <tt>Intent</tt>: <ul>
     *  <li>{@link #ACTION_LOAD}: loads the playlist and stores it in a
     *          static field for later access</li>
     *  <li>{@link #ACTION_EXPAND}: expands the current playlist by
     *          augmenting it with audio file names, titles, etc.</li>
     *  <li>{@link #ACTION_SAVE}: save the current playlist to a file</li>
     *  </ul>
     * @param   intent controls the operation that will be attempted
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        // Runs on the IntentService worker thread, one intent at a time; a null intent is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set before the filename is checked, so a bad filename still moves through
                // LOADING to ERROR_LOADING.
                updateStatus(PlaylistStatus.LOADING);
                final String packageFilename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if (packageFilename == null || "".equals(packageFilename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(packageFilename, null);
                } else {
                    Playlist p =
                            loadPlaylist(packageFilename, maxAgeMillisecs);
                    // Any of these three signals marks the load cancelled, even when loadPlaylist
                    // returned a playlist; that playlist is then neither stored nor broadcast.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled())
                            || (playlistExpander != null && playlistExpander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(packageFilename, null);
                    } else {
                        // NOTE: The status extra tells why no playlist was loaded.
                        if (p == null) {
                            // The status carried here is STALE, NOT_FOUND or ERROR_LOADING.
                            Intent errorIntent = new Intent();
                            errorIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            errorIntent.putExtra(EXTRA_STATUS, this.status.name());
                            errorIntent.putExtra(EXTRA_FILENAME, packageFilename);
                            broadcastManager.sendBroadcast(errorIntent);
                        } else {
                            if (p != null) {
                                Intent resultIntent = new Intent();
                                resultIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before broadcasting so receivers calling getPlaylist see
                                // the new playlist.
                                loadedPlaylist = p;
                                resultIntent.putExtra(EXTRA_FILENAME, packageFilename);
                                resultIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);
                                broadcastManager.sendBroadcast(resultIntent);
                            }
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                Playlist p = null;
                String playlistId = null;
                // Expansion works on the static playlist, so a LOAD or setPlaylist must come
                // first; otherwise the result is ERROR_EXPANDING.
                Playlist playlist = Audioplayer_1587951508_b2faddcb1f_PlaylistManager.loadedPlaylist;
                if (playlist != null) {
                    playlistId = playlist.id;
                    // All four resource ids are required: with the default 0,
                    // Resources.getStringArray throws Resources.NotFoundException, which is not
                    // caught here.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    // save to cache file
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test and savePlaylist then reports ERROR_SAVING;
                    // an empty filename skips saving.
                    final boolean saving = (! "".equals(filename)) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // Checked before the expander is built. A cancel that arrives during expansion
                    // is seen through playlistExpander.isCancelled below.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlist.id);
                        return;
                    } else {
                        if (playlist != null) {
                            final Resources r = getResources();
                            if (r != null) {
                                this.playlistExpander =
                                        new Playlist.PlaylistExpander(playlist.id,
                                                playlist.name);
                                if (this.playlistExpander != null) {
                                    final String[] files = r.getStringArray(filesResId);
                                    final String[] titles = r.getStringArray(titlesResId);
                                    final String[] descr = r.getStringArray(descrResId);
                                    final String[] trackTypes = r.getStringArray(trackTypesResId);
                                    // The expander constructor takes only id and title, so the
                                    // remaining metadata is copied across here.
                                    this.playlistExpander.description = playlist.description;
                                    this.playlistExpander.artwork = playlist.artwork;
                                    this.playlistExpander.author = playlist.author;
                                    this.playlistExpander.category = playlist.category;
                                    p =
                                            this.playlistExpander.expand(files, titles, descr, trackTypes).build();
                                }
                            }
                        }
                    }
                    // Cancellation wins over a result: an expanded playlist is then neither
                    // stored, broadcast nor saved.
                    if ((playlistExpander != null && playlistExpander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    } else {
                        if (p != null) {
                            updateStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(p);
                        } else {
                            updateStatus(PlaylistStatus.ERROR_EXPANDING);
                            sendErrorBroadcast(null, playlistId);
                        }
                        if (p != null) {
                            Intent resultIntent = new Intent();
                            resultIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before broadcasting so receivers calling getPlaylist get the
                            // expanded playlist.
                            loadedPlaylist = p;
                            resultIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);
                            broadcastManager.sendBroadcast(resultIntent);
                        }
                        // Saving runs after the EXPANDED broadcast, so the status moves on to
                        // SAVING and then to SAVED or ERROR_SAVING.
                        if (p != null && saving) {
                            savePlaylist(p, filename);
                        }
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever loadedPlaylist holds at this moment; a null playlist or a missing
                // filename ends in ERROR_SAVING.
                updateStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final Playlist p = Audioplayer_1587951508_b2faddcb1f_PlaylistManager.loadedPlaylist;
                savePlaylist(p, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Called on the main thread for every start, before the intent is queued, so a cancel reaches
     * the loader and expander while onHandleIntent is still busy.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued; onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
