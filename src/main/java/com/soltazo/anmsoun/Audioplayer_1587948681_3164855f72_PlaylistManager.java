/*
 * Runs playlist work on a background worker thread driven by intents: LOAD reads a playlist file,
 * EXPAND rebuilds the last playlist from string-array resources, and SAVE writes the last playlist
 * to a file. Each step records a PlaylistStatus both in a field and in private SharedPreferences,
 * so other components can poll it through readStatus and the is* helpers. The static lastPlaylist
 * carries the result of a successful LOAD or EXPAND into later EXPAND and SAVE requests. Results
 * go out as local broadcasts whose actions share getActionPrefix. A CANCEL intent is acted on in
 * onStartCommand, before the worker reaches it, by flagging the service and stopping the active
 * loader or expander.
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
 * Work intents are handled one at a time on the IntentService worker thread. onStartCommand and
 * onDestroy run on the main thread, which is why the fields they share with the worker are
 * volatile.
 */
public class Audioplayer_1587948681_3164855f72_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives a single service instance. EXPAND and SAVE read it, and a successful
     * LOAD or EXPAND replaces it.
     */
    private static Playlist lastPlaylist = null;
    /**
     * Holds whichever loader ran last. loadPlaylist sets it for reading and savePlaylist sets it
     * for writing, so cancel and destroy act on whichever of the two is current.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * In-memory copy of the persisted status. Broadcasts report its name, so setStatus must run
     * before any broadcast that should carry the new value.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent in onStartCommand, and read by the worker between steps.
     */
    private volatile boolean cancelled;

    /**
     * Obtained in onCreate, so it is ready before any onHandleIntent call sends a broadcast.
     */
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1587948681_3164855f72_PlaylistManager() {
        super("Audioplayer_1587948681_3164855f72_PlaylistManager");
    }

    /**
     * The action constants for LOAD, EXPAND, SAVE and CANCEL, and the broadcast.* names, are this
     * prefix plus a suffix, so senders and receivers must build them the same way.
     */
    public static String getActionPrefix() {
        return "com.soltazo.anmsoun.Audioplayer_1587948681_3164855f72.PlaylistManager.";
    }

    /**
     * Sets the max age to 0, which turns off the staleness check in loadPlaylist because that
     * check runs only when maxAge > 0. A LOAD intent without this extra gets
     * DateUtils.DAY_IN_MILLIS instead.
     */
    static Intent buildLoadIntent(Context context, String filename) {
        Intent intent = new Intent(getActionPrefix() +
                "action.LOAD", null, context, Audioplayer_1587948681_3164855f72_PlaylistManager.class);
        intent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.MAX_AGE_MILLISECS",
                0L);
        return intent;
    }

    /**
     * Returns null when the file is missing, unreadable, cancelled, failed or too old. NOT_FOUND,
     * ERROR_LOADING and STALE are set here; on cancel the status is left as it was.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if(loader == null) {
            return null;
        }
        try {
            // The start time is taken before the load, so the file's age is measured from when
            // loading began, not from when it ended.
            long start = System.currentTimeMillis();
            loader.load(this, filename);
            if(!loader.isCancelled() && !loader.hasFailed()) {
                long loaderAge = start - loader.timestamp;
                // A timestamp in the future gives a negative age and also counts as stale.
                // Example: start 1,000,000 and timestamp 900,000 give an age of 100,000, which is
                // fresh under a one-day limit. A timestamp of 1,200,000 gives -200,000, which is
                // stale.
                if(maxAge > 0 && (loaderAge < 0 || loaderAge > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
                // FRESH is set and AudioService is told only after the playlist is built. A
                // cancelled loader skips all of this and leaves the status unchanged.
                playlist = loader.createPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
            } else if (loader.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Reads the store that writeStatus fills, under the same preferences name and "STATUS" key,
     * and falls back to UNKNOWN when nothing has been written yet.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        String name = "com.soltazo.anmsoun" +
                ".Audioplayer_1587948681_3164855f72.PlaylistManager";
        SharedPreferences fl = context.getSharedPreferences(name,
                Context.MODE_PRIVATE);
        if(fl != null && fl.contains("STATUS")) {
            String stName = fl.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // If the stored text matches no enum constant, valueOf throws
            // IllegalArgumentException.
            status = PlaylistStatus.valueOf(stName);
        }
        return status;
    }

    static Playlist getLastPlaylist() {
        return lastPlaylist;
    }

    static void setLastPlaylist(Playlist p) {
        lastPlaylist = p;
    }

    static boolean isExpanding(ContextWrapper cw) {
        boolean expanding = false;
        PlaylistStatus status = readStatus(cw);
        if (status == PlaylistStatus.EXPANDING) {
            expanding = true;
        }
        return expanding;
    }

    /**
     * True while a LOAD or EXPAND request holds the persisted status. It reads the stored status,
     * not the field, so it also works from other components.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        boolean loadingOrExpanding = false;
        PlaylistStatus status = readStatus(cw);
        if (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING) {
            loadingOrExpanding = true;
        }
        return loadingOrExpanding;
    }

    /**
     * Counterpart of isLoadingOrExpanding for the SAVING and EXPANDING states.
     */
    static boolean isSavingOrExpanding(ContextWrapper cw) {
        boolean savingOrExpanding = false;
        PlaylistStatus status = readStatus(cw);
        if (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING) {
            savingOrExpanding = true;
        }
        return savingOrExpanding;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancels a running or pending loader on destroy unless the status is SAVING, so a save in
        // progress is not flagged as cancelled.
        if (status != PlaylistStatus.SAVING &&
                loader != null &&
                (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null &&
                (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((getActionPrefix() + "action.LOAD").equals(action)) {
                // LOADING is persisted before the filename is checked, so pollers see the request
                // even when it ends straight away as an error.
                setStatus(PlaylistStatus.LOADING);
                final String filename =
                        intent.getStringExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME");
                // Without the extra this defaults to one day. Intents from buildLoadIntent always
                // carry 0, which means no age limit.
                final long maxAge = intent.getLongExtra("com.soltazo.anmsoun.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        DateUtils.DAY_IN_MILLIS);
                Playlist playlist = null;
                // A null or empty filename skips loading entirely and is reported as ERROR_LOADING
                // through the error broadcast.
                if(filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);
                    // Success or not-loaded is reported only when neither the service flag nor the
                    // loader nor the expander shows a cancel. Otherwise the request ends as
                    // CANCELLED_LOADING.
                    if (!cancelled &&
                            ((loader == null || !loader.isCancelled()) &&
                            (expander == null || !expander.isCancelled()))) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(getActionPrefix() +
                                        "broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // lastPlaylist is updated only on this success path, so a failed
                                // or stale load keeps the previous playlist for later EXPAND and
                                // SAVE.
                                lastPlaylist = playlist;
                                broadcastIntent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME",
                                        filename);
                                broadcastIntent.putExtra(
                                        "com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID",
                                        playlist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                            return;
                        }
                        // Reached when loadPlaylist returned null without a cancel. STATUS then
                        // carries whatever loadPlaylist set, such as NOT_FOUND, STALE or
                        // ERROR_LOADING.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(getActionPrefix() +
                                "broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.STATUS",
                                status.name());
                        broadcastIntent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME",
                                filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND always starts from the static lastPlaylist. Without an earlier successful
                // LOAD or EXPAND it falls to the ERROR_EXPANDING branch with no ids.
                Playlist playlist = lastPlaylist;
                Playlist expandedPlaylist = null;
                String playlist_id = null;
                int filesResId = 0;
                int titlesResId = 0;
                int descriptionsResId = 0;
                int trackTypesResId = 0;
                String filename;
                boolean save = false;
                if (playlist != null) {
                    playlist_id = playlist.id;
                    // Each resource id defaults to 0 when the intent lacks the extra. All four are
                    // passed to getStringArray below.
                    filesResId = intent.getIntExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILES_RES_ID",
                            0);
                    titlesResId = intent.getIntExtra("com.soltazo.anmsoun.PlaylistManager.extra.TITLES_RES_ID",
                            0);
                    descriptionsResId = intent.getIntExtra("com.soltazo.anmsoun.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            0);
                    trackTypesResId = intent.getIntExtra("com.soltazo.anmsoun.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            0);
                    filename = intent.getStringExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME");
                    // Asking for a save only matters when a filename is present, because
                    // savePlaylist also rejects a null or empty name.
                    if (!"".equals(filename)) {
                        save = intent.getBooleanExtra(
                                "com.soltazo.anmsoun.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                false);
                    }
                    // A cancel that arrived before expansion started ends the request here, before
                    // any resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else {
                        if (playlist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                expander = new Playlist.PlaylistExpander(
                                        playlist.id, playlist.name);
                                if (expander != null) {
                                    String[] files = res.getStringArray(filesResId);
                                    String[] titles = res.getStringArray(titlesResId);
                                    String[] descriptions = res.getStringArray(descriptionsResId);
                                    String[] trackTypes = res.getStringArray(trackTypesResId);
                                    // The expander is given the source playlist's description,
                                    // author, category and artwork, so the rebuilt playlist keeps
                                    // them. Its id and name came through the constructor.
                                    expander.description =
                                            playlist.description;
                                    expander.author = playlist.author;
                                    expander.category = playlist.category;
                                    expander.artwork = playlist.artwork;
                                    expandedPlaylist = expander.expand(
                                            files, titles, descriptions,
                                            trackTypes).build();
                                }
                            }
                        }
                    }
                    // A cancel raised during expand takes priority over a built result. A null
                    // result without a cancel is reported as ERROR_EXPANDING.
                    if(expander != null &&
                            expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist_id);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told before the broadcast goes out and before
                        // lastPlaylist is replaced.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(getActionPrefix() +
                                    "broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            lastPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(
                                    "com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID",
                                    expandedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // Saving runs after the EXPANDED broadcast, and savePlaylist then moves
                        // the status on to SAVED or ERROR_SAVING.
                        if (save) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlist_id);
                    }
                }  else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ((getActionPrefix() + "action.SAVE").equals(action)) {
                // SAVE writes whatever lastPlaylist holds. savePlaylist turns a missing playlist
                // or filename into ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = lastPlaylist;
                final String filename =
                            intent.getStringExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as the intent arrives, so a cancel can reach a loader or
        // expander the worker is busy with, instead of waiting behind it in the queue.
        if(intent != null &&
                (getActionPrefix() + "action.CANCEL").equals(intent.getAction())) {
            cancelled = true;
            if(loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if(expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // Every intent, CANCEL included, is still handed to IntentService so it is queued for
        // onHandleIntent.
        return super.onStartCommand (intent, flags, startId);
    }
    /**
     * Every status change goes through here, so the field and the persisted copy move together.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        writeStatus("STATUS", status);
    }

    private void writeStatus(String field, PlaylistStatus status) {
        String name = "com.soltazo.anmsoun" +
                ".Audioplayer_1587948681_3164855f72.PlaylistManager";
        SharedPreferences fl = this.getSharedPreferences(name,
                Context.MODE_PRIVATE);
        if(fl != null) {
            SharedPreferences.Editor editor = fl.edit();
            if(editor != null) {
                editor.putString(field, status.name());
                // commit writes synchronously on the calling thread, so the new status is stored
                // before the next step or broadcast.
                editor.commit();
            }
        }
    }

    /**
     * STATUS always carries the current status name, while FILENAME and PLAYLIST_ID are added only
     * when non-null. Load errors pass the filename, and expand errors pass the playlist id.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(getActionPrefix() +
                "broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.STATUS",
                status.name());
        if(filename != null) {
            broadcastIntent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME",
                    filename);
        }
        if(playlistId != null) {
            broadcastIntent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.PLAYLIST_ID",
                    playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The shared SAVING, SAVED and ERROR_SAVING handling for the SAVE action and for
     * save-after-expand. Any rejected input or IOException ends at ERROR_SAVING plus an error
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, final String filename) {
        if(playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // This replaces the loader field, so a cancel or destroy during the save targets this
            // writer, although onDestroy skips it while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if(loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // The early return keeps the success path from falling through to the error lines
                // below.
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The saved broadcast carries only the filename, not a playlist id.
     */
    private void broadcastPlaylistSaved(final String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(getActionPrefix() +
                "broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.soltazo.anmsoun.PlaylistManager.extra.FILENAME",
                filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

}
