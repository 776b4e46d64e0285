/*
 * Loads, expands and saves playlists on the IntentService worker thread. It reports each outcome
 * as a local broadcast and persists a status in shared preferences, which getStatus and the is*
 * helpers read back. A load reads a file through a PlaylistLoader, rejects it when older than the
 * requested maximum age, and stores the result in the static current playlist. An expand feeds
 * that playlist and four string-array resources through a PlaylistExpander, makes the built result
 * current and can save it afterwards. Cancel intents are acted on in onStartCommand on the main
 * thread, flagging the volatile loader, expander and cancel flag that the worker checks after each
 * step.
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
 * IntentService queues intents and handles them one at a time on a single worker thread, so a
 * load, expand and save handled here never run concurrently with each other.
 */
public class Audioplayer_1587951488_ee44e9e3b8_PlaylistManager extends IntentService {

    /**
     * Prefix for every outgoing broadcast action; each broadcast constant below appends its own
     * suffix, for example BROADCAST_ACTION_BASE + "ERROR".
     */
    public static final String BROADCAST_ACTION_BASE = "com.soltazo.anmsoun.Audioplayer_1587951488_ee44e9e3b8.PlaylistManager.broadcast.";

    /**
     * Request actions; LOAD, EXPAND and SAVE are handled in onHandleIntent, while CANCEL does its
     * work in onStartCommand.
     */
    public static final String ACTION_LOAD = "com.soltazo.anmsoun.Audioplayer_1587951488_ee44e9e3b8.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.soltazo.anmsoun.Audioplayer_1587951488_ee44e9e3b8.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.soltazo.anmsoun.Audioplayer_1587951488_ee44e9e3b8.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.soltazo.anmsoun.Audioplayer_1587951488_ee44e9e3b8.PlaylistManager.action.CANCEL";


    /**
     * All broadcasts go through LocalBroadcastManager with CATEGORY_DEFAULT, so only receivers
     * registered in this process see them.
     */
    public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_BASE + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ACTION_PLAYLIST_LOADED = BROADCAST_ACTION_BASE + "PLAYLIST_LOADED";
    public static final String BROADCAST_ACTION_PLAYLIST_SAVED = BROADCAST_ACTION_BASE + "PLAYLIST_SAVED";
    public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = BROADCAST_ACTION_BASE + "PLAYLIST_EXPANDED";
    /**
     * Error broadcasts carry EXTRA_STATUS with the current status name, plus the filename or
     * playlist id when one is known.
     */
    public static final String BROADCAST_ACTION_ERROR = BROADCAST_ACTION_BASE + "ERROR";

    public static final String EXTRA_FILENAME = "com.soltazo.anmsoun.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_STATUS = "com.soltazo.anmsoun.PlaylistManager.extra.STATUS";
    /**
     * Maximum playlist age in milliseconds; a LOAD intent without it gets one day, and a value of
     * 0 or less accepts any age.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.soltazo.anmsoun.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.soltazo.anmsoun.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Resource ids of the string arrays read during EXPAND; each defaults to 0 when the extra is
     * absent.
     */
    public static final String EXTRA_FILES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID = "com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID";

    // Shared preferences file holding the last status
    private static final String STATUS_PREFERENCES = "com.soltazo.anmsoun.Audioplayer_1587951488_ee44e9e3b8.PlaylistManager";

    /**
     * In-memory copy of the last status, used when building error and not-loaded broadcasts;
     * volatile because onDestroy reads it on the main thread while the worker thread writes it.
     */
    private volatile PlaylistStatus mPlaylistStatus = PlaylistStatus.UNKNOWN;

    private android.support.v4.content.LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Written by the worker thread and cancelled from the main thread in onStartCommand and
     * onDestroy; volatile so each thread sees the latest instance.
     */
    private volatile Playlist.PlaylistLoader mPlaylistLoader;
    private volatile Playlist.PlaylistExpander mPlaylistExpander;

    /**
     * Set only by a CANCEL intent and not cleared anywhere in this class, so once true it makes
     * every later load or expand in the same service instance report cancellation.
     */
    private volatile boolean mIsCancelled;

    // The currently loaded/expanded/saved playlist
    private static Playlist mCurrentPlaylist;


    /**
     * The name passed to super names the IntentService worker thread.
     */
    public Audioplayer_1587951488_ee44e9e3b8_PlaylistManager() {
        super("Audioplayer_1587951488_ee44e9e3b8_PlaylistManager");
    }

    /**
     * Builds an explicit LOAD intent for this service. Its 0 max age differs from a LOAD intent
     * without the extra, which gets the one-day default in onHandleIntent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent iIntent = new Intent(Audioplayer_1587951488_ee44e9e3b8_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1587951488_ee44e9e3b8_PlaylistManager.class);
        iIntent.putExtra(Audioplayer_1587951488_ee44e9e3b8_PlaylistManager.EXTRA_FILENAME, filename);

        // A maximum age of 0 disables the staleness check.
        iIntent.putExtra(Audioplayer_1587951488_ee44e9e3b8_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);

        return iIntent;
    }

    /**
     * Returns null on cancellation, loader failure, staleness or an exception. Each case except
     * plain cancellation also sets a status; cancellation leaves LOADING for onHandleIntent to
     * replace.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        long lCurrentTimeMillisecs;

        mPlaylistLoader = new Playlist.PlaylistLoader();
        if (mPlaylistLoader == null) return null;
        try {
            // The clock is read before loading, so the age is measured from when the load started
            // rather than after file I/O.
            lCurrentTimeMillisecs = System.currentTimeMillis();
            mPlaylistLoader.load(this, filename);

            if (mPlaylistLoader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
            if (mPlaylistLoader.isCancelled() || mPlaylistLoader.hasFailed()) return null;

            // Example: with maxAgeMillisecs 86,400,000 and a timestamp 90,000,000 ms before now,
            // the age exceeds the limit and the playlist is STALE. A timestamp in the future gives
            // a negative age, which is also treated as STALE.
            long lAgeMillisecs = lCurrentTimeMillisecs - mPlaylistLoader.timestamp;
            // Make sure playlist was not cancelled or aborted, is not too old
            // and we did not overflow when computing its age
            if ((maxAgeMillisecs > 0) && ((lAgeMillisecs < 0) || (lAgeMillisecs > maxAgeMillisecs))) {
                setStatus(PlaylistStatus.STALE);
                return null;
            }

            playlist = mPlaylistLoader.createPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService is told about the playlist here, before onHandleIntent sends the loaded
            // broadcast.
            AudioService.onPlaylistLoaded(playlist);
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first to
            // get the NOT_FOUND status instead of ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Reads the persisted status rather than the in-memory field, so any ContextWrapper can query
     * it without a service instance. Returns UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        SharedPreferences preferences;
        PlaylistStatus playlistStatus;

        playlistStatus = PlaylistStatus.UNKNOWN;
        preferences = contextWrapper.getSharedPreferences(STATUS_PREFERENCES, MODE_PRIVATE);
        if ((preferences != null) && (preferences.contains("STATUS"))) {
            playlistStatus = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    public static String getPreferencesName() {
        return "com.soltazo.anmsoun.Audioplayer_1587951488_ee44e9e3b8.PlaylistManager.";
    }

    /**
     * The current playlist is static, so it is shared by every instance of this service and by
     * callers in the same process; it is the input to EXPAND and SAVE.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        mCurrentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast
     * without a save attempt. Otherwise the status goes SAVING, then SAVED with a saved broadcast,
     * or ERROR_SAVING with an error broadcast on IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        mPlaylistLoader = new Playlist.PlaylistLoader(playlist);
        if (mPlaylistLoader == null) return;
        try {
            mPlaylistLoader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
            // Returning here keeps the success path from reaching the error status below.
            return;
        } catch (IOException ioe) {
            // Fall through to set error status
            ioe.printStackTrace();
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Every status change goes through here, so the in-memory field and the persisted value stay
     * in step.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        mPlaylistStatus = playlistStatus;
        saveStatus("STATUS", playlistStatus);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences preferences = getSharedPreferences(STATUS_PREFERENCES, MODE_PRIVATE);
        if (preferences == null) return;
        SharedPreferences.Editor editor = preferences.edit();
        if (editor == null) return;
        editor.putString(key, playlistStatus.name());
        // commit() writes synchronously, so the stored status is on disk before the broadcast that
        // follows it, and the static query helpers then see the new value.
        editor.commit();
    }

    /**
     * The STATUS extra is taken from mPlaylistStatus, so each caller sets the failure status
     * before calling this.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, mPlaylistStatus.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return mCurrentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = getStatus(contextWrapper);
        return (playlistStatus == PlaylistStatus.LOADING) ||
               (playlistStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = getStatus(contextWrapper);
        return (playlistStatus == PlaylistStatus.SAVING) ||
               (playlistStatus == PlaylistStatus.EXPANDING);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The broadcast manager must exist before any intent is handled, because every broadcast
        // method uses it.
        mLocalBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    /**
     * The loader is cancelled only when no save is in progress, so a running save is left to
     * finish. The expander is cancelled whenever it is running or pending.
     */
    @Override
    public void onDestroy() {
        // Cancel operations in progress
        if ((mPlaylistStatus != PlaylistStatus.SAVING) &&
                (mPlaylistLoader != null) && (mPlaylistLoader.isRunning() || mPlaylistLoader.isPending()))
            mPlaylistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if ((mPlaylistExpander != null) && (mPlaylistExpander.isRunning() || mPlaylistExpander.isPending()))
            mPlaylistExpander.cancel();
        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so status queries show a load
                // in progress right away.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // Cancellation is checked before the result. A cancel that raced with a successful
                // load still reports CANCELLED_LOADING and leaves the current playlist unchanged,
                // and an expander cancelled earlier also counts.
                if (mIsCancelled || (mPlaylistLoader != null && mPlaylistLoader.isCancelled()) || (mPlaylistExpander != null && mPlaylistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The current playlist is replaced only on a successful, uncancelled load.
                        mCurrentPlaylist = playlist;
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        mLocalBroadcastManager.sendBroadcast(broadcast);
                    }
                } else {
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status tells receivers why nothing loaded, such as NOT_FOUND, STALE or
                    // ERROR_LOADING.
                    broadcast.putExtra(EXTRA_STATUS, mPlaylistStatus.name());
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    mLocalBroadcastManager.sendBroadcast(broadcast);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion works on the playlist made current by an earlier load, expand or
                // setCurrentPlaylist; without one it fails at once with ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = mCurrentPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String routePlaylistId = playlist.id;
                // Callers must pass all four ids: getStringArray throws
                // Resources.NotFoundException for an id that does not exist.
                int values_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename turns off saving after expansion. A null filename can still
                // request it, and savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist routePlaylist = null;

                // Handle cancel request
                if (mIsCancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // A new expander is made for each request, seeded with the source
                        // playlist's id and name, and its metadata fields are copied before
                        // expanding.
                        mPlaylistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                        if (mPlaylistExpander != null) {
                            String[] valueArray = res.getStringArray(values_res_id);
                            String[] titleArray = res.getStringArray(titles_res_id);
                            String[] descriptionArray = res.getStringArray(descriptions_res_id);
                            String[] typeArray = res.getStringArray(types_res_id);
                            // Copy the playlist's attributes to the expander
                            mPlaylistExpander.description = playlist.description;
                            mPlaylistExpander.author = playlist.author;
                            mPlaylistExpander.category = playlist.category;
                            mPlaylistExpander.artwork = playlist.artwork;
                            routePlaylist = mPlaylistExpander.expand(valueArray, titleArray, descriptionArray, typeArray).build();
                        }
                    }
                }

                // The expander may have been cancelled while expanding
                if (mPlaylistExpander != null && mPlaylistExpander.isCancelled()) {
                    // The cancel check comes before the result check, so an expansion cancelled
                    // partway never becomes the current playlist.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, routePlaylistId);
                } else if (routePlaylist != null) {
                    // EXPANDED is stored and AudioService notified before the broadcast, and the
                    // expanded playlist becomes current before any save, which writes that same
                    // playlist.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(routePlaylist);
                    if (routePlaylist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        mCurrentPlaylist = routePlaylist;
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, routePlaylist.id);
                        mLocalBroadcastManager.sendBroadcast(broadcast);
                    }
                    // Saving runs after the EXPANDED broadcast, so receivers see EXPANDED first
                    // and then SAVED or an error, and the stored status ends as SAVED or
                    // ERROR_SAVING.
                    if (saveAfterExpanding)
                        savePlaylist(routePlaylist, filename);
                } else {
                    // Reached when resources are unavailable or the expander built no playlist.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, routePlaylistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is current at this point; with none, savePlaylist
                // reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = mCurrentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Nothing to do here. Cancelling has been taken care of in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel takes
        // effect while the worker is busy. stopSelf then asks the service to stop, which leads to
        // onDestroy.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            mIsCancelled = true;
            if (mPlaylistLoader != null) mPlaylistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (mPlaylistExpander != null) mPlaylistExpander.cancel();
            stopSelf();
        }
        // The CANCEL intent is still handed to IntentService, so it is queued and reaches
        // onHandleIntent, which does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
