/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, one queued
 * intent at a time. The playlist it produces is kept in the static currentPlaylist, so it outlives
 * each service instance and is read and replaced through static accessors. Each step records a
 * PlaylistStatus both in a field and in SharedPreferences, and other components query the stored
 * value through the static is… helpers. Results go out as local broadcasts. Cancellation is
 * handled in onStartCommand on the main thread, because a queued CANCEL intent would wait behind
 * the job it is meant to stop.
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

/**
 * onStartCommand and onDestroy run on the main thread while onHandleIntent runs on the worker
 * thread, so fields touched by both sides are volatile.
 */
public class Audioplayer_Service_PlaylistManager
        extends IntentService {
    /**
     * Every action and broadcast name is built from this prefix, which getActionPrefix exposes.
     */
    private static final String ACTION_PREFIX = "com.soltazo.anmsoun.Audioplayer_1587959020_214aacf940.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * All of these go out through LocalBroadcastManager with CATEGORY_DEFAULT. ERROR and
     * PLAYLIST_NOT_LOADED carry EXTRA_STATUS with the status name.
     */
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Extra keys use a different prefix from the actions, so senders and receivers must use these
     * exact constants.
     */
    private static final String EXTRA_PREFIX = "com.soltazo.anmsoun.PlaylistManager.";
    private static final String EXTRA_PLAYLIST_ID =
            EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS =
            EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_FILENAME =
            EXTRA_PREFIX + "extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_TRACK_FILES_RES_ID =
            EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TRACK_TITLES_RES_ID =
            EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_TRACK_DESCRIPTIONS_RES_ID =
            EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    /**
     * Static so the loaded or expanded playlist survives the service stopping between requests.
     * EXPAND and SAVE both start from this value.
     */
    private static Playlist currentPlaylist;
    /**
     * Holds the loader in use for the current load or save, so the main thread can set its state
     * to CANCELLED.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * In-memory copy of the persisted status. broadcastError and the not-loaded broadcast read
     * their status extra from this field.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The status is stored as the enum's name under the key STATUS in this private preferences
     * file.
     */
    private static final String PLAYLIST_STATUS_PREFS_NAME =
            "com.soltazo.anmsoun.Audioplayer_1587959020_214aacf940.PlaylistManager";
    private static final String PLAYLIST_STATUS_PREFS_STATUS =
            "STATUS";
    /**
     * Set only by a CANCEL intent and never cleared within an instance. LOAD checks it after
     * loading and EXPAND checks it before expanding.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_Service_PlaylistManager() {
        // Names the worker thread that runs onHandleIntent.
        super("Audioplayer_1587959020_214aacf940_PlaylistManager");
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static Playlist getCurrentPlaylist() {
        return Audioplayer_Service_PlaylistManager.currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_Service_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Reads the persisted status and returns UNKNOWN when no entry exists. PlaylistStatus.valueOf
     * throws IllegalArgumentException if the stored string is not an enum name.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences =
                contextWrapper.getSharedPreferences(PLAYLIST_STATUS_PREFS_NAME, Context.MODE_PRIVATE);
        if (null != preferences) {
            if (preferences.contains(PLAYLIST_STATUS_PREFS_STATUS)) {
                String s = preferences.getString(PLAYLIST_STATUS_PREFS_STATUS, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(s);
            }
        }
        return status;
    }

    /**
     * Every state change goes through here so the field and the stored value stay equal.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        putStatus(PLAYLIST_STATUS_PREFS_STATUS, playlistStatus);
    }

    /**
     * All three helpers read the stored status, not the field. For example, if the last write was
     * EXPANDING, isSavingOrExpanding, isExpanding and isLoadingOrExpanding all return true.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a saved file of any age is
     * accepted. Without this extra, onHandleIntent falls back to one day.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_Service_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled, since every broadcast helper uses it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (null != playlistFile) {
                    playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (null != playlistExpander) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Storing LOADING first makes isLoadingOrExpanding true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The one-day default applies only when the extra is absent.
                final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                Playlist loadedPlaylist = null;
                if (null == filename || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    loadedPlaylist = loadPlaylist(filename, maxAgeMilliseconds);
                    // Cancellation is checked after loadPlaylist returns, so a playlist that did
                    // load is discarded and currentPlaylist is left unchanged. An expander left
                    // over from an earlier EXPAND in the same instance also counts.
                    if (cancelled || (null != playlistFile && playlistFile.isCancelled()) ||
                            (null != playlistExpander && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // EXTRA_STATUS carries the reason left by loadPlaylist (STALE, NOT_FOUND
                        // or ERROR_LOADING).
                        if (null == loadedPlaylist) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        } else {
                            if (loadedPlaylist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is replaced before the broadcast, so receivers
                                // that call getCurrentPlaylist see the new playlist.
                                currentPlaylist = loadedPlaylist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expands whatever currentPlaylist holds, so a successful LOAD or
                // setCurrentPlaylist must come first. Otherwise the request ends as
                // ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = Audioplayer_Service_PlaylistManager.currentPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    final String playlistId = playlist.id;
                    // A missing ID defaults to 0, and Resources.getStringArray(0) throws
                    // Resources.NotFoundException, so senders must supply all four IDs.
                    final int trackFilesResId = intent.getIntExtra(EXTRA_TRACK_FILES_RES_ID, 0);
                    final int trackTitlesResId = intent.getIntExtra(EXTRA_TRACK_TITLES_RES_ID, 0);
                    final int trackDescriptionsResId = intent.getIntExtra(EXTRA_TRACK_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off. A null filename with the flag set still
                    // yields true, and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding =
                            !"".equals(filename) &&
                                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist loadedPlaylist = null;
                    // Checked before any resources are read, so a cancel that arrived earlier
                    // skips the expansion entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // Kept in a field so onStartCommand and onDestroy can cancel it. The
                            // metadata is copied from the current playlist, and the tracks come
                            // from the four resource arrays.
                            playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (null != playlistExpander) {
                                String[] trackFiles = resources.getStringArray(trackFilesResId);
                                String[] titles = resources.getStringArray(trackTitlesResId);
                                String[] descriptions = resources.getStringArray(trackDescriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                playlistExpander.category = playlist.category;
                                playlistExpander.author = playlist.author;
                                playlistExpander.description = playlist.description;
                                playlistExpander.artwork = playlist.artwork;
                                loadedPlaylist =
                                        playlistExpander.expand(trackFiles, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancelled expander wins over any playlist that was built, and the result
                    // is thrown away.
                    if (null != playlistExpander && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (loadedPlaylist != null) {
                        // AudioService is told before currentPlaylist is replaced and the
                        // broadcast is sent. The optional save that follows moves the status on to
                        // SAVING and then to SAVED or ERROR_SAVING, and sends its own broadcast.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(loadedPlaylist);
                        if (loadedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = loadedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(loadedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves currentPlaylist. A null playlist or a missing or empty filename ends as
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = Audioplayer_Service_PlaylistManager.currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * The status extra comes from the field, so setStatus must be called before this method.
     * Filename and playlist ID are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (null != filename) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (null != playlistId) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Shared by SAVE and by EXPAND with saving enabled. The loader goes into playlistFile so that
     * onDestroy can see a save is in progress.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (null == playlist || null == filename || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new Playlist.PlaylistLoader(playlist);
            if (null == playlistFile) {
                return;
            }
            try {
                // Only IOException is turned into ERROR_SAVING. Other exceptions propagate out of
                // onHandleIntent.
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * commit writes before returning, so on return the worker thread's status change is already
     * stored for getStatus.
     */
    private void putStatus(String key, PlaylistStatus value) {
        SharedPreferences preferences =
                getSharedPreferences(PLAYLIST_STATUS_PREFS_NAME, Context.MODE_PRIVATE);
        if (null != preferences) {
            SharedPreferences.Editor editor = preferences.edit();
            if (null != editor) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns a playlist only when the file loads and is fresh enough. In every other case it
     * returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        Playlist playlist = null;
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null) {
            try {
                // The time is taken before the load, so the time spent reading the file does not
                // add to the computed age.
                final long currentTimeMillis = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    // For example, with maxAge 86400000 (one day) and a file timestamp 90000000 ms
                    // before now, age is 90000000 and the result is STALE. A timestamp in the
                    // future makes age negative and is also treated as stale. A maxAge of 0 or
                    // less skips the check.
                    long age = currentTimeMillis - playlistFile.timestamp;
                    if (maxAgeMilliseconds > 0 &&
                            (age < 0 || age > maxAgeMilliseconds)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistFile.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (playlistFile.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    @Override
    public void onDestroy() {
        // A pending or running loader is cancelled unless the status is SAVING, so a save in
        // progress is allowed to finish. An active expander is always cancelled.
        if (null != playlistFile &&
                status != PlaylistStatus.SAVING &&
                (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (null != playlistExpander &&
                (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }
}
