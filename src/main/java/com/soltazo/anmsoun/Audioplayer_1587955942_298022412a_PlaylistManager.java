/*
 * A background service that loads, expands and saves one shared playlist, one request at a time,
 * and reports each outcome through local broadcasts. A load reads a file through
 * Playlist.PlaylistLoader, rejects it when it is older than a given age, and stores the result in
 * the static currentPlaylist. An expand builds a new playlist from four string-array resources
 * plus the current playlist's metadata, and may save it. A save writes currentPlaylist to a file.
 * Every step records a PlaylistStatus in shared preferences, which the static helpers read for
 * other components. A cancel request sets a flag and cancels the active loader or expander; the
 * request handler checks for this once the work returns.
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

public class Audioplayer_1587955942_298022412a_PlaylistManager extends IntentService {
    /**
     * Written by onStartCommand on the main thread and read on the worker thread, hence volatile.
     * Nothing resets it, so after one cancel every later load or expand handled by this instance
     * ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the persisted status; setStatus keeps the two in step, and the error and
     * not-loaded broadcasts report this value.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * Holds the loader of the latest load or save; onStartCommand and onDestroy change its state
     * from another thread.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Shared across instances and other components: replaced only by a successful load or expand,
     * and read by expand and save.
     */
    private static Playlist currentPlaylist = null;
    private static final String PREFIX = "com.soltazo.anmsoun.Audioplayer_1587955942_298022412a.PlaylistManager.";
    private static final String PREFS_NAME = "com.soltazo.anmsoun.Audioplayer_1587955942_298022412a.PlaylistManager";
    // Key of the persisted status in the shared preferences
    private static final String STATUS = "STATUS";

    private static final String ACTION_LOAD = PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

    private static final String EXTRA_PREFIX = "com.soltazo.anmsoun.PlaylistManager.extra.";
    private static final String FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * Applies only when a load intent lacks the extra; createLoadIntent always supplies 0.
     */
    private static final long MAX_AGE_MILLISECS_DEFAULT = DateUtils.DAY_IN_MILLIS;
    private static final boolean SAVE_AFTER_EXPANDING_DEFAULT = false;
    private static final String EMPTY_STR = "";

    public Audioplayer_1587955942_298022412a_PlaylistManager() {super("Audioplayer_1587955942_298022412a_PlaylistManager");}

    public static String getPrefix() {return PREFIX;}
    /**
     * Reads the status persisted by setStatus, so callers see progress without binding to the
     * service; UNKNOWN until a status has been written.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS))
            status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        return status;
    }
    static boolean isExpanding(ContextWrapper context) {return getStatus(context) == PlaylistStatus.EXPANDING;}
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    static Playlist getCurrentPlaylist() {return currentPlaylist;}
    static void setCurrentPlaylist(Playlist playlist) {currentPlaylist = playlist;}
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1587955942_298022412a_PlaylistManager.class);
        intent.putExtra(FILENAME, filename);
        // a max age of 0 disables the staleness check
        intent.putExtra(MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    @Override public void onDestroy() {
        // A loader that is currently saving is left running, so only an active load is marked
        // cancelled when the service is destroyed.
        if (status != PlaylistStatus.SAVING && playlistFile != null
                && (playlistFile.isPending() || playlistFile.isRunning()))
            playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
            playlistExpander.cancel();
        super.onDestroy();
    }
    /**
     * Runs on the main thread before the intent is queued, so a cancel can reach an intent already
     * being processed in onHandleIntent. The cancel intent is still passed to super, queued, and
     * later reaches onHandleIntent, where it does nothing.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null)
                    playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (playlistExpander != null)
                    playlistExpander.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Carries the current status name so receivers can tell which stage failed; the filename and
     * playlist id are added only when known.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) intent.putExtra(FILENAME, filename);
        if (playlistId != null) intent.putExtra(PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    @Override protected void onHandleIntent(final Intent intent) {
        if (intent == null) return;
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // Persisted before any work, so isLoadingOrExpanding reports true for the whole load.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(FILENAME);
            final long maxAge =
                intent.getLongExtra(MAX_AGE_MILLISECS, MAX_AGE_MILLISECS_DEFAULT);
            // Fails before a loader is created; the error broadcast then carries ERROR_LOADING and
            // no id.
            if (filename == null || EMPTY_STR.equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            final Playlist playlist = loadPlaylist(filename, maxAge);
            // Checked after loading, so a playlist that loaded fully is still discarded if a
            // cancel arrived, and currentPlaylist keeps its old value.
            if (cancelled ||
                (playlistFile != null && playlistFile.isCancelled()) ||
                (playlistExpander != null && playlistExpander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            if (playlist != null) {
                Intent msgIntent = new Intent();
                msgIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Replaced only on success; a stale, missing or failed file leaves the previous
                // playlist in place.
                currentPlaylist = playlist;
                msgIntent.putExtra(FILENAME, filename);
                msgIntent.putExtra(PLAYLIST_ID, playlist.id);
                broadcastManager.sendBroadcast(msgIntent);
            } else {
                // Status tells the receiver why: STALE, NOT_FOUND or ERROR_LOADING.
                Intent msgIntent = new Intent();
                msgIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
                msgIntent.putExtra(EXTRA_STATUS, status.name());
                msgIntent.putExtra(FILENAME, filename);
                broadcastManager.sendBroadcast(msgIntent);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion needs a playlist already loaded or set; with none, it fails at once with
            // ERROR_EXPANDING.
            final Playlist playlist = currentPlaylist;
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            final String pid = playlist.id;
            Playlist expandedPlaylist = null;
            final int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
            final int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(FILENAME);
            // An empty filename turns saving off. A null filename passes this test, so
            // savePlaylist is called with null and reports ERROR_SAVING.
            final boolean saveAfterExpanding = !EMPTY_STR.equals(filename) &&
                intent.getBooleanExtra(SAVE_AFTER_EXPANDING, SAVE_AFTER_EXPANDING_DEFAULT);
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            } else {
                final Resources resources = getResources();
                if (resources != null) {
                    // The expander starts from the current id and name; the lines below copy the
                    // remaining metadata so the expanded playlist keeps them.
                    playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                    if (playlistExpander != null) {
                        final String[] files = resources.getStringArray(filesResId);
                        final String[] titles = resources.getStringArray(titlesResId);
                        final String[] descriptions =
                            resources.getStringArray(descriptionsResId);
                        final String[] trackTypes = resources.getStringArray(trackTypesResId);
                        playlistExpander.description = playlist.description;
                        playlistExpander.author = playlist.author;
                        playlistExpander.artwork = playlist.artwork;
                        playlistExpander.category = playlist.category;
                        expandedPlaylist =
                            playlistExpander.expand(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
            // Catches a cancel that arrived during expand; nothing is stored and the saved pid
            // identifies the playlist.
            if (playlistExpander != null && playlistExpander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, pid);
                return;
            }
            if (expandedPlaylist != null) {
                // EXPANDED is recorded before AudioService is told and before the broadcast, so
                // listeners that query the status see it.
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(expandedPlaylist);
                if (expandedPlaylist != null) {
                    Intent msgIntent = new Intent();
                    msgIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = expandedPlaylist;
                    msgIntent.putExtra(PLAYLIST_ID, expandedPlaylist.id);
                    broadcastManager.sendBroadcast(msgIntent);
                }
                // Runs after the expanded broadcast; the status then moves to SAVING and on to
                // SAVED or ERROR_SAVING.
                if (saveAfterExpanding) savePlaylist(expandedPlaylist, filename);
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, pid);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // Saves whatever playlist is current; savePlaylist reports ERROR_SAVING when none is
            // set or the filename is missing or empty.
            savePlaylist(currentPlaylist, intent.getStringExtra(FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // cancelling is handled in onStartCommand
        }
    }
    /**
     * Writes the value to memory and to preferences, so this instance and other components agree.
     */
    private void setStatus(PlaylistStatus pls) {
        status = pls;
        putStatus(STATUS, status);
    }
    private void putStatus(final String prefKey, PlaylistStatus pls) {
        SharedPreferences prefs =
            getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString(prefKey, pls.name());
                // commit writes synchronously, so the new status is in the file before the next
                // step of the worker thread runs.
                ed.commit();
            }
        }
    }
    /**
     * Returns null when no playlist was produced; the status it sets (STALE, NOT_FOUND or
     * ERROR_LOADING) explains why. When the loader was cancelled without failing, the status stays
     * LOADING and the caller's cancel check handles it.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        playlistFile = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (playlistFile != null) {
            try {
                // Taken before load, so age is measured from the start of loading rather than its
                // end.
                final long currentTime = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    final long timePassed = currentTime - playlistFile.timestamp;
                    // A max age of 0 or less turns the check off. With a one-day limit (86,400,000
                    // ms), a file stamped 90,000,000 ms ago is stale, as is one stamped in the
                    // future, since timePassed is then negative.
                    final boolean stale = (maxAge > 0 && (timePassed < 0 || timePassed > maxAge));
                    if (stale) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistFile.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService receives the playlist before onHandleIntent broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (playlistFile.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                // Caught ahead of IOException, its superclass, so a missing file gets its own
                // NOT_FOUND status.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    /**
     * Shared by the save action and by expand. It replaces playlistFile with a loader wrapping the
     * given playlist. The early return on success skips the error path below, which a null
     * playlist, a missing filename or a failed write all reach.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !EMPTY_STR.equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new Playlist.PlaylistLoader(playlist);
            if (playlistFile == null)
                return;
            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    /**
     * Sent only after save returns without an exception, and it carries the filename so receivers
     * can match it to their request.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }
}
