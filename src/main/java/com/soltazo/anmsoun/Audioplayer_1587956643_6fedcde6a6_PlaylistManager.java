/*
 * Loads a playlist file, expands a loaded playlist from string-array resources and saves
 * playlists, one intent at a time on the IntentService worker thread, and reports each outcome
 * with a local broadcast. Every step writes a PlaylistStatus to a volatile field and to private
 * SharedPreferences, so other components can poll progress through the static readStatus helpers
 * without binding to the service. The current playlist lives in a static field that outlasts each
 * service instance, and EXPAND and SAVE both read it, so they depend on an earlier LOAD or
 * setLoadedPlaylist. CANCEL is acted on in onStartCommand on the main thread, which flags the
 * loader or expander that the worker checks once its step returns.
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

public class Audioplayer_1587956643_6fedcde6a6_PlaylistManager extends IntentService {

    /**
     * Name of the preferences file that stores the status under KEY_STATUS; getPrefsName returns
     * it with a trailing period.
     */
    private static final String PREFS_NAME = "com.soltazo.anmsoun.Audioplayer_1587956643_6fedcde6a6.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    // intent actions
    public static final String ACTION_LOAD = "com.soltazo.anmsoun.Audioplayer_1587956643_6fedcde6a6.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.soltazo.anmsoun.Audioplayer_1587956643_6fedcde6a6.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.soltazo.anmsoun.Audioplayer_1587956643_6fedcde6a6.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.soltazo.anmsoun.Audioplayer_1587956643_6fedcde6a6.PlaylistManager.action.CANCEL";

    // Defines intent keys
    public static final String EXTRA_PLAYLIST_ID = "com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILENAME = "com.soltazo.anmsoun.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.soltazo.anmsoun.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.soltazo.anmsoun.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_FILES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.soltazo.anmsoun.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_STATUS = "com.soltazo.anmsoun.PlaylistManager.extra.STATUS";

    // broadcast actions for status updates from
    // the IntentService
    public static final String BROADCAST_PLAYLIST_LOADED = "com.soltazo.anmsoun.Audioplayer_1587956643_6fedcde6a6.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.soltazo.anmsoun.Audioplayer_1587956643_6fedcde6a6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.soltazo.anmsoun.Audioplayer_1587956643_6fedcde6a6.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.soltazo.anmsoun.Audioplayer_1587956643_6fedcde6a6.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.soltazo.anmsoun.Audioplayer_1587956643_6fedcde6a6.PlaylistManager.broadcast.ERROR";

    /**
     * Static so it survives the service being destroyed and recreated within the same process;
     * written by a successful LOAD, by EXPAND and by setLoadedPlaylist.
     */
    private static Playlist loadedPlaylist;

    /**
     * Volatile because onHandleIntent writes it on the worker thread while onDestroy reads it on
     * the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Loads a playlist file if available
    private volatile Playlist.PlaylistLoader loader;

    // Expands a basic playlist into a full playlist
    private volatile Playlist.PlaylistExpander expander;

    private android.support.v4.content.LocalBroadcastManager broadcaster;

    /**
     * Set only by onStartCommand and never cleared, so any LOAD or EXPAND this instance handles
     * after a CANCEL ends as cancelled.
     */
    private volatile boolean cancelled;

    public Audioplayer_1587956643_6fedcde6a6_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1587956643_6fedcde6a6_PlaylistManager");
    }

    // intent creator
    static Intent createLoadIntent(Context originator, String filename) {

        // A max age of 0 turns off the staleness test in loadPlaylist, so this intent loads the
        // file whatever its timestamp.
        Intent intent = new Intent(ACTION_LOAD, null, originator, Audioplayer_1587956643_6fedcde6a6_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // The cast stores the extra as a long, the type onHandleIntent reads back with
        // getLongExtra; without it the one-day default would be used.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);

        return intent;
    }

    /**
     * Returns null when the file is missing, stale or fails to read, and also when the loader
     * reports cancelled or failed. In the cancelled case the status is left as it was.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The age is measured from just before loading starts. With maxAge of one day
                // (86,400,000 ms) and a timestamp 90,000,000 ms old, age exceeds maxAge and the
                // result is STALE; a timestamp later than now gives a negative age and is also
                // STALE.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                if(!loader.isCancelled() && !loader.hasFailed()) {
                    final long age = now - loader.timestamp;
                    if(maxAge > 0 && (age < 0 || age > maxAge)) { // check for stale playlist
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the playlist here, before onHandleIntent switches
                        // loadedPlaylist and sends the LOADED broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if(loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException, so it has to be caught first to
                // report NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(prefs != null && prefs.contains(KEY_STATUS)) {
            // Only names written by storeStatus through name() are expected here; valueOf throws
            // IllegalArgumentException for any other string.
            status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    public static String getPrefsName() {
        return PREFS_NAME + ".";
    }

    
    
    /**
     * Lets other code install the playlist that EXPAND and SAVE will use without running a LOAD.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }
    
    private void savePlaylist(Playlist playlist, String filename) {
        // A null or empty file name, or no playlist, fails at once with ERROR_SAVING, as a SAVE
        // before any LOAD does.
        if(playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // Replacing the loader field means a CANCEL during the save reaches this loader, while
        // onDestroy leaves it alone because the status is SAVING.
        loader = new Playlist.PlaylistLoader(playlist);
        if(loader == null) {
            return;
        }

        try {
            loader.save(this, filename);

            setStatus(PlaylistStatus.SAVED);

            // Broadcasts the Intent to receivers in this app.
            broadcastSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();

            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every outcome goes through here, so the field and the stored preference always hold the same
     * status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        storeStatus(KEY_STATUS, status);
    }
    
    private void broadcastSaved(String filename) {

        // Constructs an Intent object with an action
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        // Adds the category to the intent
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // Receivers get only the file name, not the playlist id.
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);

        // Broadcasts the Intent to receivers in this app.
        broadcaster.sendBroadcast(broadcastIntent);
    }

    private void storeStatus(String key, PlaylistStatus status) {
        
        SharedPreferences.Editor editor = null;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(prefs != null) {
            editor = prefs.edit();
            if(editor != null) {
                editor.putString(key, status.name());

                // commit writes synchronously, so a readStatus call made right after this returns
                // already sees the new status.
                editor.commit();
            }
        }
    }

    /**
     * The broadcast carries the current status, so callers must call setStatus before this to tell
     * receivers which failure happened.
     */
    private void broadcastError(String filename, String id) {

        // Constructs an Intent object with an action
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        // Adds the category to the intent
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if(id != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, id);
        }

        // Broadcasts the Intent to receivers in this app.
        broadcaster.sendBroadcast(broadcastIntent);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        // These checks read the stored value, so they keep reporting LOADING, EXPANDING or SAVING
        // if the service stops before it writes a later status.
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

        // Created before any intent is handled, since every broadcast path uses it.
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is not cancelled here, so its write is not interrupted; loads are
        // stopped by setting the loader state directly.
        if(status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isRunning()|| loader.isPending())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if(expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            // LOADING is stored before the file name is checked, so isLoadingOrExpanding reports
            // true as soon as the intent is picked up.
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);

            // The default of one day applies only when the extra is absent.
            final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
            
            if(filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);

                return;
            }

            Playlist playlist = loadPlaylist(filename, maxAge);

            // The loader and expander fields may still hold objects from an earlier intent handled
            // by this instance, and both are checked along with the flag.
            if(cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);

                return;
            }

            if(playlist != null) {
                if(playlist != null) {
                    // Constructs an Intent object with an action
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    // Adds the category to the intent
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    
                    // switch the loaded playlist
                    loadedPlaylist = playlist;
                    
                    // loadedPlaylist is switched before sending, so a receiver that calls
                    // getLoadedPlaylist gets this playlist.
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                    // Broadcasts the Intent to receivers in this app.
                    broadcaster.sendBroadcast(broadcastIntent);
                }
            }
            else {
                // Constructs an Intent object with an action
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                // Adds the category to the intent
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                
                // Tells receivers why nothing loaded: STALE, NOT_FOUND or ERROR_LOADING.
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                // Broadcasts the Intent to receivers in this app.
                broadcaster.sendBroadcast(broadcastIntent);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            // Works on a local copy, so a setLoadedPlaylist call on another thread does not change
            // the playlist during expansion.
            Playlist playlist = loadedPlaylist;
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);

                return;
            }

            final String id = playlist.id;
            
            // The caller has to supply all four array resource ids; an absent extra reads as 0.
            final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saving needs the flag and a file name. A null name passes this test, because
            // "".equals(null) is false, and savePlaylist then reports ERROR_SAVING.
            final boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            Playlist newPlaylist = null;

            if(cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            } else if(playlist != null) {
                // Get a Resources object for access to content.
                Resources res = getResources();
                if (res != null) {
                    // The expander starts from the loaded playlist's id and name, and the next
                    // lines copy its other metadata so the expanded playlist keeps them.
                    expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                    if (expander != null) {
                        final String[] files = res.getStringArray(filesId);
                        final String[] titles = res.getStringArray(titlesId);
                        final String[] descriptions = res.getStringArray(descriptionsId);
                        final String[] trackTypes = res.getStringArray(trackTypesId);

                        expander.description = playlist.description;
                        expander.author = playlist.author;
                        expander.artwork = playlist.artwork;
                        expander.category = playlist.category;
                        newPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                    }
                }
            }

            // Checked after expansion, because a CANCEL from the main thread can arrive while
            // expand runs.
            if(expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, id);

                return;
            }

            if (newPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);

                // AudioService is told before loadedPlaylist is replaced and the EXPANDED
                // broadcast goes out.
                AudioService.onPlaylistExpanded(newPlaylist);

                if(newPlaylist != null) {
                    // Constructs an Intent object with an action
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    // Adds the category to the intent
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    
                    // switch the loaded playlist
                    loadedPlaylist = newPlaylist;

                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);

                    // Broadcasts the Intent to receivers in this app.
                    broadcaster.sendBroadcast(broadcastIntent);
                }

                // Saves the expanded playlist, so the status moves on from EXPANDED to SAVING and
                // then to SAVED or ERROR_SAVING.
                if(save) {
                    savePlaylist(newPlaylist, filename);
                }
            }
            else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, id);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // Stored here so SAVE is visible to isSavingOrExpanding at once; savePlaylist stores
            // SAVING again after its own checks pass.
            setStatus(PlaylistStatus.SAVING);
            
            Playlist playlist = loadedPlaylist;
            final String filename = intent.getStringExtra(EXTRA_FILENAME);

            savePlaylist(playlist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // handled in onStartCommand()
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each start request arrives, so a CANCEL can flag work that
        // the worker is running now instead of waiting behind it in the queue.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;

            if(loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if(expander != null) {
                expander.cancel();
            }
            // stopSelf without a start id stops the service even while other intents are queued.
            stopSelf();
        }

        // The superclass still queues the intent, so ACTION_CANCEL also reaches onHandleIntent,
        // where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
