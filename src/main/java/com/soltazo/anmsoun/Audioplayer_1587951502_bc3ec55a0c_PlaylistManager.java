/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. A load reads a file through
 * Playlist.PlaylistLoader, checks its age and stores the result in a static field. Expand and save
 * later read that field; expand rebuilds the playlist from string-array resources and can chain a
 * save. Each step records a PlaylistStatus both in a volatile field and in private shared
 * preferences, which the static helpers read back. A cancel action handled on the main thread in
 * onStartCommand flags the current loader and expander, and onHandleIntent checks those flags once
 * the work returns.
 */
package com.soltazo.anmsoun;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1587951502_bc3ec55a0c_PlaylistManager extends IntentService {
    /**
     * Request actions and result broadcasts share the prefix returned by getActionPrefix and
     * differ in the "action." and "broadcast." segment.
     */
    private static final String ACTION_BASE = "com.soltazo.anmsoun.Audioplayer_1587951502_bc3ec55a0c.PlaylistManager.action.";
    private static final String BROADCAST_BASE = "com.soltazo.anmsoun.Audioplayer_1587951502_bc3ec55a0c.PlaylistManager.broadcast.";
    private static final String ACTION_LOAD = ACTION_BASE + "LOAD";
    private static final String ACTION_SAVE = ACTION_BASE + "SAVE";
    private static final String ACTION_EXPAND = ACTION_BASE + "EXPAND";
    private static final String ACTION_CANCEL = ACTION_BASE + "CANCEL";
    private static final String PLAYLIST_LOADED = BROADCAST_BASE + "PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED = BROADCAST_BASE + "PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_SAVED = BROADCAST_BASE + "PLAYLIST_SAVED";
    private static final String PLAYLIST_EXPANDED = BROADCAST_BASE + "PLAYLIST_EXPANDED";
    private static final String ERROR = BROADCAST_BASE + "ERROR";
    /**
     * Name of the private preferences file that holds only the persisted status under KEY_STATUS.
     */
    private static final String PREFERENCES = "com.soltazo.anmsoun.Audioplayer_1587951502_bc3ec55a0c.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    /**
     * Extra keys use a shorter prefix than the actions, without the class-specific segment, so
     * senders must use these constants rather than building keys from getActionPrefix.
     */
    private static final String EXTRA_FILES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.soltazo.anmsoun.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.soltazo.anmsoun.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILENAME = "com.soltazo.anmsoun.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.soltazo.anmsoun.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * One day; applies only when the load intent carries no max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = DateUtils.DAY_IN_MILLIS;
  
    /**
     * Static, so it outlives any one service instance while the process lives; written after a
     * successful load or expand, and read by expand, save and outside callers.
     */
    private static Playlist loadedPlaylist = null;
    /**
     * Set in onCreate, which runs before any intent is handled; the broadcasts reach only
     * receivers registered in this process.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Mirrors the last status written to preferences; broadcastError and the not-loaded broadcast
     * read it, so setStatus must run before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
     * them on the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Set only by a cancel action and never cleared in this class, so any later load or expand on
     * the same instance reports itself cancelled.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistExpander expander;
  
    public Audioplayer_1587951502_bc3ec55a0c_PlaylistManager() {
        // Name given to the worker thread that runs onHandleIntent.
        super("Audioplayer_1587951502_bc3ec55a0c_PlaylistManager");
    }
  
    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }
  
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    // The loader is cancelled by writing its state directly; the expander has its
                    // own cancel method.
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A running load is stopped; a running save is left to finish.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isRunning() || loader.isPending())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // The expander is cancelled whatever the status, including during the save that follows an
        // expand.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    
    /**
     * Matches both ACTION_BASE and BROADCAST_BASE, so a receiver can recognize every action and
     * broadcast of this service by this prefix.
     */
    public static String getActionPrefix() {
      return "com.soltazo.anmsoun.Audioplayer_1587951502_bc3ec55a0c.PlaylistManager.";
    }
    
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Reads the persisted status so callers without the service instance can see it; returns
     * UNKNOWN when nothing has been stored yet. Enum.valueOf throws if the stored text is not a
     * PlaylistStatus name.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
            contextWrapper.getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        if (prefs != null && prefs.contains(KEY_STATUS)) {
            status = PlaylistStatus.valueOf(
                prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * EXPANDING counts as loading, so an expand in progress returns true here and from
     * isSavingOrExpanding.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent broadcastIntent = null;
        
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs = intent.getLongExtra(
                    EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                // A missing or empty filename sets ERROR_LOADING before the error broadcast; a
                // null filename leaves the broadcast without a filename extra.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // Cancellation is checked only after loadPlaylist returns. It can come from the
                // flag, from the loader just used, or from an expander left over from an earlier
                // expand on this instance.
                if (cancelled || (loader != null && loader.isCancelled()) ||
                    (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // The broadcast carries the status that loadPlaylist left: STALE, NOT_FOUND or
                // ERROR_LOADING.
                if (playlist == null) {
                    broadcastIntent = new Intent();
                    broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcastIntent);
                } else {
                    broadcastIntent = new Intent();
                    broadcastIntent.setAction(PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The static playlist is stored before sending, so receivers that call
                    // getLoadedPlaylist on the broadcast see the new value.
                    setLoadedPlaylist(playlist);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                    return;
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion works on the playlist stored by an earlier load or expand; with none
                // stored it fails at once with ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = getLoadedPlaylist();
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String playlistId = playlist.id;
                // An absent extra yields 0, which is never a valid resource id, so getStringArray
                // in expandPlaylist would throw for it.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving requires a non-empty filename and a true extra. A null filename still
                // passes this test, and savePlaylist then ends with ERROR_SAVING and an error
                // broadcast.
                boolean saveAfterExpanding = "".equals(filename) ? false :
                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                final Playlist expandedPlaylist;
                // The cancel flag is checked before expanding, so a cancel that arrived earlier
                // skips the resource work entirely.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    expandedPlaylist = null;
                    return;
                } else {
                    expandedPlaylist = expandPlaylist(filesResId, titlesResId,
                        descriptionsResId, trackTypesResId, playlist);
                }
                // A cancel that reaches the expander during expansion is caught here even though a
                // playlist may have been built; it is then discarded.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if (expandedPlaylist != null) {
                    // AudioService is told before the broadcast is sent, and the stored playlist
                    // is replaced by the expanded one.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    broadcastIntent = new Intent();
                    broadcastIntent.setAction(PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    setLoadedPlaylist(expandedPlaylist);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                    // The save runs after the expanded broadcast, so receivers see
                    // PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or ERROR. The status moves
                    // on to SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is stored statically; a null playlist or an empty
                // filename leads to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = getLoadedPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
        }
    }
    
    /**
     * Returns null on cancel, failure, stale file, missing file or read error, and sets the
     * matching status in every case except a plain cancel. A cancel leaves LOADING in place for
     * onHandleIntent to replace with CANCELLED_LOADING. The loader goes in the field so a cancel
     * on the main thread can reach it during load().
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                final long start = System.currentTimeMillis();
                loader.load(this, filename);
                if (loader.isCancelled() || loader.hasFailed()) {
                    playlist = null;
                    if (loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // Age is measured from before load(). Example: a file written 2 h earlier
                    // gives 7,200,000 ms, which is within the 86,400,000 ms default, so it is
                    // read. A negative age (timestamp in the future) counts as stale.
                    final long age = start - loader.timestamp;
                    // A max age of zero or less turns the age check off, so every successfully
                    // read file is accepted.
                    if (maxAgeMillisecs <= 0L || (age >= 0L && age <= maxAgeMillisecs)) {
                        playlist = loader.createPlaylist(this);
                        // FRESH is set only after load() returns; an IOException from load()
                        // leaves ERROR_LOADING instead.
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        playlist = null;
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException ex) {
                playlist = null;
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                playlist = null;
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    
    /**
     * Replaces the loader field with one wrapping the playlist, so onDestroy finds a SAVING status
     * and lets the write finish. A null playlist, a null or empty filename and an IOException all
     * end at ERROR_SAVING with an error broadcast carrying the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null) {
            if (filename != null && !"".equals(filename)) {
                setStatus(PlaylistStatus.SAVING);
                loader = new Playlist.PlaylistLoader(playlist);
                if (loader == null) {
                    return;
                }
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                    return;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    /**
     * Seeds an expander with the source playlist's id and name and copies its author, category,
     * description and artwork. It then expands the four parallel resource arrays and builds a new
     * playlist. Returns null when no Resources are available. The expander is kept in the field so
     * a cancel can reach it.
     */
    private Playlist expandPlaylist(int filesResId, int titlesResId,
        int descriptionsResId, int trackTypesResId, Playlist playlist) {
        Resources resources = getResources();
        if (resources == null) {
            playlist = null;
        } else {
            Playlist expandedPlaylist = null;
            expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
            if (expander != null) {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                expander.author = playlist.author;
                expander.category = playlist.category;
                expander.description = playlist.description;
                expander.artwork = playlist.artwork;
                expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
            }
            playlist = expandedPlaylist;
        }
        return playlist;
    }
        
    private void broadcastSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }
    
    /**
     * The status extra comes from the field, so callers set the failure status first; filename and
     * playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * commit writes synchronously, so once setStatus returns, a getStatus call from another
     * component reads the new value.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The field is updated before the preference write, so broadcasts sent right after a call
     * carry the same status that getStatus reports.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(KEY_STATUS, newStatus);
    }
    
    /**
     * Puts a max age of 0 on the intent, which turns the staleness check off. Only load intents
     * built elsewhere without the extra fall back to the one-day default.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(
            ACTION_LOAD, null, context,
                Audioplayer_1587951502_bc3ec55a0c_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
}
