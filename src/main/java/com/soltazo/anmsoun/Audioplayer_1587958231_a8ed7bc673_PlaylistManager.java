/*
 * Loads, expands and saves one playlist on the worker thread of an IntentService, one queued
 * intent at a time. Each step records a status in a private SharedPreferences file, so other
 * components can query it through the static getStatus and isXxx helpers. Results go out as local
 * broadcasts. The last loaded or expanded playlist lives in a static field, and the EXPAND and
 * SAVE actions work on it, so a LOAD or setLoadedPlaylist must come first. A CANCEL intent is
 * acted on in onStartCommand on the main thread: it flags the service, cancels the active loader
 * or expander and stops the service.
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

public class Audioplayer_1587958231_a8ed7bc673_PlaylistManager extends IntentService {

    /**
     * Set on the main thread by a CANCEL intent in onStartCommand and read on the worker thread in
     * onHandleIntent, hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last value passed to setStatus. sendError and the PLAYLIST_NOT_LOADED
     * broadcast read it, so setStatus must run before either of them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;

    /**
     * Static so it outlives each service instance, which stops once its queue is empty. A
     * successful LOAD or EXPAND sets it, as does setLoadedPlaylist, and EXPAND and SAVE read it.
     */
    private static Playlist loadedPlaylist;

    /**
     * Holds the loader of the current load or save. It is replaced per operation and touched from
     * the main thread by onStartCommand and onDestroy to cancel work.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    public Audioplayer_1587958231_a8ed7bc673_PlaylistManager() {
        super("Audioplayer_1587958231_a8ed7bc673_PlaylistManager");
    }

    /**
     * The max age is 0, which turns off the staleness check in loadPlaylist. Without this extra,
     * onHandleIntent falls back to one day.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent("com.soltazo.anmsoun.Audioplayer_1587958231_a8ed7bc673.PlaylistManager.action.LOAD",
                null, context, Audioplayer_1587958231_a8ed7bc673_PlaylistManager.class);
        intent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

        return intent;
    }

    /**
     * Loads playlist from the file with given filename.
     * @return The loaded playlist or null if it is stale or could not be loaded.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The clock is read before the load, so the time the load takes does not count
                // toward the playlist's age.
                long time = System.currentTimeMillis();
                loader.load(this, filename);
                // A loader that was cancelled without failing sets no status here. The status
                // stays LOADING until onHandleIntent sees the cancellation.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = time - loader.timestamp;

                    // With the default max age of one day (86,400,000 ms), a file stamped 25 hours
                    // ago has age 90,000,000 and is STALE. A timestamp later than now gives a
                    // negative age and is also STALE. A max age of 0 or less skips the check.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told here, before onHandleIntent checks for cancellation
                        // and stores the playlist.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the status persisted by saveStatus, so callers need no reference to the running
     * service. A missing key gives UNKNOWN. A stored string that is not a constant name makes
     * valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences pref = cw.getSharedPreferences(
                "com.soltazo.anmsoun.Audioplayer_1587958231_a8ed7bc673.PlaylistManager", Context.MODE_PRIVATE);
        if (pref != null) {
            String s = PlaylistStatus.UNKNOWN.name();
            if (pref.contains("STATUS")) {
                s = pref.getString("STATUS", s);
            }

            status = PlaylistStatus.valueOf(s);
        }

        return status;
    }

    /**
     * The returned string matches the start of the action and broadcast names used here, but not
     * the extra keys.
     */
    public static String getPrefix() {
        return "com.soltazo.anmsoun.Audioplayer_1587958231_a8ed7bc673.PlaylistManager.";
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename gives ERROR_SAVING and an ERROR broadcast
     * without touching the loader. Otherwise the playlist is wrapped in a new loader, which
     * becomes the one onDestroy sees. A save ends as SAVED plus PLAYLIST_SAVED, or as ERROR_SAVING
     * plus ERROR.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                sendError(filename, null);
            }
        }
    }

    /**
     * The field is updated first, then the persisted copy, so sendError and the query helpers
     * agree on the value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.soltazo.anmsoun.Audioplayer_1587958231_a8ed7bc673.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME", filename);

        broadcastManager.sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper cw) {
        return (getStatus(cw) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);

        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);

        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * commit writes synchronously on the calling worker thread, so the new status is stored before
     * the broadcast that usually follows.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences pref = getSharedPreferences(
                "com.soltazo.anmsoun.Audioplayer_1587958231_a8ed7bc673.PlaylistManager", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor ed = pref.edit();
            if (ed != null) {
                ed.putString(key, status.name());
                ed.commit();
            }
        }
    }

    /**
     * Carries the current status so receivers can tell which operation failed or was cancelled.
     * The filename and playlist id are added only when non-null.
     */
    private void sendError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.soltazo.anmsoun.Audioplayer_1587958231_a8ed7bc673.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.STATUS", status.name());

        if (filename != null) {
            intent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME", filename);
        }

        if (playlistId != null) {
            intent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // onCreate runs before any intent is delivered, so every broadcast in the handlers finds
        // this set.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running save is allowed to finish: the loader is cancelled only when the status is not
        // SAVING.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if ((loader.isPending()) || (loader.isRunning())) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }

        if (expander != null) {
            if ((expander.isPending()) || (expander.isRunning())) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, so LOAD, EXPAND and SAVE never overlap.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if ("com.soltazo.anmsoun.Audioplayer_1587958231_a8ed7bc673.PlaylistManager.action.LOAD".equals(action)) {
            // LOADING is persisted first so isLoadingOrExpanding reports true for the whole load.
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME");
            final long maxAgeMillis = intent.getLongExtra("com.soltazo.anmsoun.PlaylistManager.extra.MAX_AGE_MILLISECS",
                    DateUtils.DAY_IN_MILLIS);
            if ((filename != null) && (!"".equals(filename))) {
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // A playlist that loaded but was cancelled meanwhile is dropped with
                // CANCELLED_LOADING, even though loadPlaylist may already have handed it to
                // AudioService.
                if (cancelled || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendError(filename, null);
                    return;
                }

                if (playlist != null) {
                    Intent broadcastIntent = null;

                    if (playlist != null) {
                        broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.soltazo.anmsoun.Audioplayer_1587958231_a8ed7bc673.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // The playlist is stored before the broadcast so receivers calling
                        // getLoadedPlaylist see it.
                        Audioplayer_1587958231_a8ed7bc673_PlaylistManager.loadedPlaylist = playlist;
                        broadcastIntent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME", filename);
                        broadcastIntent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.soltazo.anmsoun.Audioplayer_1587958231_a8ed7bc673.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
                    broadcastIntent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.STATUS", status.name());
                    broadcastIntent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME", filename);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else {
                // Reached when the filename extra is missing or empty.
                setStatus(PlaylistStatus.ERROR_LOADING);
                sendError(filename, null);
            }
        } else if ("com.soltazo.anmsoun.Audioplayer_1587958231_a8ed7bc673.PlaylistManager.action.EXPAND".equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist = loadedPlaylist;

            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendError(null, null);
                return;
            }

            String playlistId = playlist.id;
            Playlist expandedPlaylist = null;

            // All four resource ids must be supplied. A missing one defaults to 0, which
            // getStringArray rejects with Resources.NotFoundException.
            int filesResId = intent.getIntExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILES_RES_ID", 0);
            int titlesResId = intent.getIntExtra("com.soltazo.anmsoun.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descriptionsResId = intent.getIntExtra("com.soltazo.anmsoun.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int trackTypesResId = intent.getIntExtra("com.soltazo.anmsoun.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            String filename = intent.getStringExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME");
            // "".equals(null) is false, so a missing filename still lets the flag through.
            // savePlaylist then rejects the null name with ERROR_SAVING.
            boolean saveAfterExpanding = (("".equals(filename)) ? false
                    : intent.getBooleanExtra("com.soltazo.anmsoun.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

            // Cancellation is checked once here, before any resources are read.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                sendError(null, playlist.id);
                return;
            } else if (playlist != null) {
                Resources res = getResources();
                if (res != null) {
                    expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                    if (expander != null) {
                        String[] files = res.getStringArray(filesResId);
                        String[] titles = res.getStringArray(titlesResId);
                        String[] descriptions = res.getStringArray(descriptionsResId);
                        String[] trackTypes = res.getStringArray(trackTypesResId);

                        // These metadata fields are copied onto the expander so the built playlist
                        // carries them over from the loaded one.
                        expander.category = playlist.category;
                        expander.author = playlist.author;
                        expander.description = playlist.description;
                        expander.artwork = playlist.artwork;

                        expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes)
                                .build();
                    }
                }
            }

            // A cancel during expansion wins even if a playlist was built. The result is then not
            // stored or saved.
            if ((expander != null) && (expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                sendError(null, playlistId);
            } else if (expandedPlaylist != null) {
                // Set before the optional save, so when saveAfterExpanding is true the final
                // status is SAVED or ERROR_SAVING rather than EXPANDED.
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(expandedPlaylist);
                Intent broadcastIntent = null;
                if (expandedPlaylist != null) {
                    broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.soltazo.anmsoun.Audioplayer_1587958231_a8ed7bc673.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    Audioplayer_1587958231_a8ed7bc673_PlaylistManager.loadedPlaylist = expandedPlaylist;
                    broadcastIntent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);

                    broadcastManager.sendBroadcast(broadcastIntent);
                }

                if (saveAfterExpanding) {
                    savePlaylist(expandedPlaylist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendError(null, playlistId);
            }
        } else if ("com.soltazo.anmsoun.Audioplayer_1587958231_a8ed7bc673.PlaylistManager.action.SAVE".equals(action)) {
            // Works on whatever loadPlaylist or EXPAND last stored. If nothing was loaded,
            // savePlaylist sees null and reports ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);

            Playlist playlist = loadedPlaylist;

            String filename = intent.getStringExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME");

            savePlaylist(playlist, filename);
        } else if ("com.soltazo.anmsoun.Audioplayer_1587958231_a8ed7bc673.PlaylistManager.action.CANCEL".equals(action)) {
            // cancelling is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread, so a CANCEL takes effect while the worker is busy instead
        // of waiting in the queue. The intent still goes to super and reaches onHandleIntent
        // later, where it does nothing.
        if ((intent != null) && ("com.soltazo.anmsoun.Audioplayer_1587958231_a8ed7bc673.PlaylistManager.action.CANCEL"
                .equals(intent.getAction()))) {
            cancelled = true;
            if (loader != null) {
                // The loader state is set directly to CANCELLED, which loadPlaylist and
                // onHandleIntent read back through isCancelled.
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

}
