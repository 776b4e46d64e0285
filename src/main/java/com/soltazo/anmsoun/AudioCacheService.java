/*
 * Keeps one current audio cache map, keyed by remote URI, and follows each download of an item
 * into it. Loading, saving and late updates of cache files are handed to separate loader, saver,
 * updater and downloader services. Requests arrive through onStartCommand or the public methods,
 * and results come back as local broadcasts to four inner receivers registered in onCreate. Those
 * receivers update item states, the pendingDownloads set and activeDownloadCount, then pass
 * results on as this service's own broadcasts. When the count reaches zero the cache is saved if
 * it changed and the foreground notification is removed. Maps are shared through a static registry
 * keyed by cache filename.
 */
package com.soltazo.anmsoun;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import com.soltazo.anmsoun.CacheItem.State;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * LocalBroadcastManager delivers every receiver callback below on the main thread, so the mutable
 * fields are changed in arrival order there. The public methods may also touch those fields from
 * whichever thread calls them.
 */
public class AudioCacheService extends Service implements StatusListener {

    /**
     * Handles FileDownloader broadcasts for one URI. An event is acted on only when it belongs to
     * the cache file that is still current (bActive) or when the URI is already an item of the
     * current map.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        public FileDownloaderReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // downloadItem and cancelDownload put the then-current cache filename into this extra,
            // so it names the cache the download was requested for.
            String saveFilename = intent.getStringExtra("com.soltazo.anmsoun.extra.AUDIO_CACHE_FILENAME");

            // bActive is false once setCurrentFilename has moved to another file. In that case an
            // event counts only if the URI is also present in the new current map.
            boolean bActive = (saveFilename != null && saveFilename.equals(currentFilename));
            if ("com.soltazo.anmsoun.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                // Empty or unknown URIs are ignored, so stray downloader events leave the cache
                // and the counters untouched.
                if (fromUri != null && fromUri.length() > 0 && (bActive || currentCache.hasItem(fromUri))) {
                    String toPath = intent.getStringExtra(EXTRA_TO_PATH);
                    currentCache.setState(fromUri, State.DOWNLOADING);

                    // The URI is recorded as pending so the later DOWNLOADED, CANCELLED or ERROR
                    // event decrements activeDownloadCount. downloadItem usually added it already,
                    // and a repeated add leaves the set unchanged.
                    addPendingDownload(fromUri);

                    broadcastDownloading(fromUri, toPath);
                }
            }
            // This is a separate if rather than an else-if of the DOWNLOADING test. The else-if
            // chain for PROGRESS, CANCELLED and ERROR hangs off this test.
            if ("com.soltazo.anmsoun.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                if (fromUri != null && fromUri.length() > 0) {
                    // bSave decides whether this completion is counted against
                    // activeDownloadCount, which in turn decides when the cache is saved.
                    boolean bSave = false;
                    if (bActive || currentCache.hasItem(fromUri)) {
                        String toPath = intent.getStringExtra(EXTRA_TO_PATH);
                        // Saved is set before the state, so anything reacting to the DOWNLOADED
                        // status change already sees the item as saved.
                        currentCache.setSaved(fromUri, true);
                        currentCache.setState(fromUri, State.DOWNLOADED);

                        // The autoplay PendingIntent travels with the downloader broadcast from
                        // the original download request. A cancelled PendingIntent is ignored, and
                        // the completion is still recorded.
                        boolean bAutoplay = intent.getBooleanExtra("com.soltazo.anmsoun.extra.AUTOPLAY", false);
                        if (bAutoplay) {
                            PendingIntent playIntent = intent.getParcelableExtra("com.soltazo.anmsoun.extra.AUTOPLAY_INTENT");
                            if (playIntent != null) {
                                try {
                                    playIntent.send();
                                } catch (PendingIntent.CanceledException e) { }
                            }
                        }
                        // Only downloads this instance started, either for the still-current file
                        // or still in the pending set, reduce the count. A DOWNLOADED for an item
                        // merely present in the map does not.
                        if (bActive || isPendingDownload(fromUri)) {
                            bSave = true;
                        }
                        // The set is dropped once empty. This keeps the rule that pendingDownloads
                        // is either null or non-empty, which addPendingDownload and
                        // isPendingDownload rely on.
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }

                        // Clients hear about the finished file before any save of the cache
                        // begins.
                        broadcastDownloaded(fromUri, toPath);
                        if (bSave) {
                            // Example: with two downloads running the count goes 2 to 1 with no
                            // save. The second completion takes it to 0, starts a save if
                            // hasUnsavedChanges and drops the notification. Clamping at 0 keeps a
                            // surplus terminal event from pushing the count negative.
                            activeDownloadCount--;
                            if (activeDownloadCount <= 0) {
                                // When the download queue becomes empty,
                                // save the current cache
                                activeDownloadCount = 0;
                                saveCurrentCacheIfChanged();
                                // remove this service's notification
                                stopForeground(true);
                            }
                        }
                    }
                    // A download whose cache is no longer current still has to be recorded in its
                    // own file. That is left to AudioCacheUpdater, which reports back through
                    // AudioCacheUpdaterReceiver. This runs even when the URI was also handled
                    // above because it exists in the current map.
                    if (!bActive) {
                        // Let AudioCacheUpdater handle this
                        String saveTo = intent.getStringExtra(EXTRA_TO_PATH);
                        // The cache filename, the URI and the target path must all be non-empty,
                        // or nothing is handed over.
                        if (saveFilename != null && saveFilename.length() > 0 && fromUri != null && fromUri.length() > 0
                                && saveTo != null && saveTo.length() > 0) {
                            final Intent updateIntent = new Intent("com.soltazo.anmsoun.AudioCacheUpdater.action.SET_DOWNLOADED",
                                    null, getApplicationContext(), AudioCacheUpdater.class);
                            if (intent != null) {
                                // All downloader extras, including the autoplay ones, are copied
                                // first. The filename, key and path extras then overwrite or add
                                // the keys the updater reads.
                                updateIntent.putExtras(intent.getExtras());
                            }
                            updateIntent.putExtra("com.soltazo.anmsoun.extra.AUDIO_CACHE_FILENAME", saveFilename);
                            updateIntent.putExtra(EXTRA_KEY, fromUri);
                            updateIntent.putExtra("com.soltazo.anmsoun.extra.PATH", saveTo);
                            // ContextCompat uses startForegroundService on Android 8 and later and
                            // startService below it. On newer versions the started service must
                            // call startForeground promptly.
                            ContextCompat.startForegroundService(AudioCacheService.this, updateIntent);
                        }
                    }
                }

            } else if ("com.soltazo.anmsoun.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                if (fromUri != null && fromUri.length() > 0 && (bActive || currentCache.hasItem(fromUri))) {
                    // Both values default to 0 when absent, which gives an empty progress bar with
                    // a zero maximum.
                    long bytes = intent.getLongExtra("com.soltazo.anmsoun.extra.PROGRESS_BYTES", 0);
                    long total = intent.getLongExtra("com.soltazo.anmsoun.extra.TOTAL_BYTES", 0);

                    String path = intent.getStringExtra(EXTRA_TO_PATH);
                    // Only the last path segment is shown in the notification, for example "b.mp3"
                    // for "/x/a/b.mp3".
                    String filename = (path == null) ? "" : getFileNameOf(path);

                    // The builder is shared, so the text and progress set here stay on it for
                    // later builds. Example: total 4,000,000 and bytes 1,000,000 draw the bar at a
                    // quarter.
                    final Notification notification = getNotificationBuilder()
                            .setContentText(filename)
                            .setProgress((int)total, (int)bytes, false)
                            .build();
                    // This is the same id that startForegroundNotification passes to
                    // startForeground, so each update replaces the foreground notification instead
                    // of adding a second one.
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
            } else if ("com.soltazo.anmsoun.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                if (fromUri != null && fromUri.length() > 0 && (bActive || currentCache.hasItem(fromUri))) {
                    // Cancellation only changes the item state and the counters. No CANCELLED
                    // broadcast for the URI is sent to clients from here.
                    currentCache.setState(fromUri, State.CANCELLED);

                    // The counting rule is the same as for DOWNLOADED: only active or pending
                    // downloads reduce activeDownloadCount.
                    if (bActive || isPendingDownload(fromUri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        activeDownloadCount--;
                        if (activeDownloadCount <= 0) {
                            // When the download queue becomes empty,
                            // save the current cache
                            activeDownloadCount = 0;
                            saveCurrentCacheIfChanged();
                            // remove this service's notification
                            stopForeground(true);
                        }
                    }
                }
            } else if ("com.soltazo.anmsoun.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                if (fromUri != null && fromUri.length() > 0 && (bActive || currentCache.hasItem(fromUri))) {
                    // The ERROR state is set first so clients observing STATUS_CHANGE see the
                    // failure before the ERROR broadcast.
                    currentCache.setState(fromUri, State.ERROR);
                    String error = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
                    if (error != null && error.length() > 0) {
                        // The error message is passed on as the file extra
                        final Intent errorIntent = new Intent();
                        errorIntent.setAction(ERROR);
                        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        errorIntent.putExtra("com.soltazo.anmsoun.extra.FILE", error);
                        localBroadcastManager.sendBroadcast(errorIntent);
                    } else {
                        // Without a message the generic error broadcast is sent, which carries an
                        // empty FILE extra.
                        broadcastError();
                    }

                    // A failed download still ends its slot in the count, so the foreground
                    // notification can be removed once every counted download has ended.
                    if (bActive || isPendingDownload(fromUri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        activeDownloadCount--;
                        if (activeDownloadCount <= 0) {
                            // When the download queue becomes empty,
                            // save the current cache
                            activeDownloadCount = 0;
                            saveCurrentCacheIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles results from AudioCacheUpdater, which records downloads that finished after their
     * cache stopped being current. Events here are keyed by EXTRA_KEY, matching the extra
     * FileDownloaderReceiver sets when handing over.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        public AudioCacheUpdaterReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.soltazo.anmsoun.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String fromUri = intent.getStringExtra(EXTRA_KEY);
                if (fromUri != null && fromUri.length() > 0) {
                    String toPath  = intent.getStringExtra("com.soltazo.anmsoun.extra.PATH");
                    // Autoplay works as in the downloader path. The PendingIntent comes from the
                    // extras that were copied into the updater request.
                    boolean bAutoplay = intent.getBooleanExtra("com.soltazo.anmsoun.extra.AUTOPLAY", false);
                    if (bAutoplay) {
                        PendingIntent playIntent = intent.getParcelableExtra("com.soltazo.anmsoun.extra.AUTOPLAY_INTENT");
                        if (playIntent != null) {
                            try {
                                playIntent.send();
                            } catch (PendingIntent.CanceledException e) { }
                        }
                    }
                    // Only a URI still in the pending set ends a counted download. Otherwise the
                    // save is only relayed to clients as DOWNLOADED.
                    if (isPendingDownload(fromUri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        broadcastDownloaded(fromUri, toPath);
                        activeDownloadCount--;
                        // As in the downloader receiver, the last counted download to end saves
                        // the current cache if it changed and leaves the foreground.
                        if (activeDownloadCount <= 0) {
                            // When the download queue becomes empty,
                            // save the current cache
                            activeDownloadCount = 0;
                            saveCurrentCacheIfChanged();
                            stopForeground(true);
                        }
                    } else {
                        broadcastDownloaded(fromUri, toPath);
                    }
                }
            } else if ("com.soltazo.anmsoun.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra(EXTRA_KEY);
                // Cancellations and errors from the updater change only the counters, and only for
                // URIs still pending. No client broadcast is sent.
                if (fromUri != null && fromUri.length() > 0 && isPendingDownload(fromUri)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(fromUri);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    activeDownloadCount--;
                    if (activeDownloadCount <= 0) {
                        // When the download queue becomes empty,
                        // save the current cache
                        activeDownloadCount = 0;
                        saveCurrentCacheIfChanged();
                        stopForeground(true);
                    }
                }
            } else if ("com.soltazo.anmsoun.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra(EXTRA_KEY);
                if (fromUri != null && fromUri.length() > 0 && isPendingDownload(fromUri)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(fromUri);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    activeDownloadCount--;
                    if (activeDownloadCount <= 0) {
                        // When the download queue becomes empty,
                        // save the current cache
                        activeDownloadCount = 0;
                        saveCurrentCacheIfChanged();
                        stopForeground(true);
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheLoader results of two kinds. Plain loads are started by startLoading for
     * the current file. Merge-and-delete loads are started by loadIfNotFound and carry
     * EXTRA_MERGE_AND_DELETE.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        public AudioCacheLoaderReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.soltazo.anmsoun.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.length() > 0) {
                    boolean bMerged = false;
                    // Merge-and-delete results are told apart by the extra, not by comparing
                    // filenames against loadingFilename, since loadIfNotFound never sets it.
                    if (intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false)) {
                        // Take the given filename's loaded cache, merge the
                        // current cache into it and delete the given
                        // filename's cache file.
                        if (filename != null && filename.length() > 0 && !filename.equals(currentFilename)) {
                            // The loaded map is looked up in the static registry. If nothing is
                            // registered under this filename, nothing is merged and no LOADED
                            // broadcast is sent.
                            AudioCacheMap cache = getCache(filename);
                            if (cache != null) {
                                // This service's listeners are attached so status changes and
                                // deletions on the adopted map are reported here.
                                cache.deleteListener = cacheDeleteListener;
                                cache.statusListener = cacheStatusListener;
                                if (cache != currentCache) {
                                    if (currentCache != null) {
                                        // The current items are merged into the loaded map, and
                                        // that map then replaces the current one. The old file's
                                        // contents end up under currentFilename.
                                        cache.mergeFrom(currentCache);
                                    }
                                }
                                currentCache = cache;
                                // The adopted map is registered under the current filename,
                                // replacing the map that name pointed at before.
                                registerCache(currentFilename, currentCache);

                                // Delete the given filename's cache file
                                final File file = getFileStreamPath(filename);
                                final String path = file.getAbsolutePath();
                                if (file.exists()) {
                                    // The file is deleted in the background, and no follow-up is
                                    // needed when it finishes.
                                    final FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.DeleteResultCallback() {
                                        @Override
                                        public void onDeleteComplete(boolean deleted) {
                                            // Nothing to do once the file is deleted
                                        }
                                    });
                                    task.execute(path);
                                }

                                // Mark the original file as "not found"
                                markFileNotFound(AudioCacheService.this, filename);

                                // The map leaves the registry under its old name only. It stays
                                // registered under currentFilename.
                                if (filename != null && filename.length() > 0 && sCaches != null) {
                                    sCaches.remove(filename);
                                }

                                bMerged = true;
                            }
                        }
                    } else if (filename.equals(currentFilename)) {
                        // switchCache with copying merges the statuses held in memory into the
                        // loaded map. loadingFilename still equals filename here, so if no map
                        // were registered, the startLoading call inside switchCache would not
                        // start a second load.
                        switchCache(filename, true);
                        if (filename.equals(queuedFilename)) {
                            queuedFilename = "";
                        }
                        // Stamping the change time makes hasUnsavedChanges true, so the next save
                        // writes the merged result.
                        lastChangeTime = System.currentTimeMillis();
                        broadcastLoaded(filename);

                        // The load is cleared only after switchCache, for the reason given above.
                        loadingFilename = "";
                    }
                    if (bMerged) {
                        lastChangeTime = System.currentTimeMillis();
                        broadcastLoaded(filename);
                    }
                }
            } else if ("com.soltazo.anmsoun.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A cancel or error for any file other than the one being loaded is ignored.
                if (filename != null && filename.equals(loadingFilename)) {
                    broadcastCancelled(filename);
                    loadingFilename = "";
                }
            } else if ("com.soltazo.anmsoun.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing file in a merge-and-delete load is marked so it is not tried again. A
                // missing file in a plain load is reported as an error instead.
                if (intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false)) {
                    markFileNotFound(AudioCacheService.this, filename);
                } else if (filename != null && filename.equals(loadingFilename)) {
                    broadcastError();
                    loadingFilename = "";
                }
            } else if ("com.soltazo.anmsoun.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Errors in merge-and-delete loads are dropped without setting the marker, so
                // loadIfNotFound may try that file again later.
                if (!intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false)) {
                    if (filename != null && filename.equals(loadingFilename)) {
                        broadcastError();
                        loadingFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheSaver results. Every outcome for the file being saved clears
     * savingFilename and starts any load queued behind the save. Only success records a save time.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        public AudioCacheSaverReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.soltazo.anmsoun.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(savingFilename)) {
                    // Example: a change at time 1000 and a save finishing at 1500 make
                    // hasUnsavedChanges false until the next status change. A cancelled or failed
                    // save leaves the changes counted as unsaved.
                    lastSaveTime = System.currentTimeMillis();
                    broadcastSaved(filename);

                    savingFilename = "";
                    if (queuedFilename != null && queuedFilename.length() > 0) {
                        startLoading(queuedFilename);
                        queuedFilename = "";
                    }
                }
            } else if ("com.soltazo.anmsoun.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastCancelled(filename);

                    savingFilename = "";
                    if (queuedFilename != null && queuedFilename.length() > 0) {
                        startLoading(queuedFilename);
                        queuedFilename = "";
                    }
                }
            } else if ("com.soltazo.anmsoun.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastError();

                    savingFilename = "";
                    if (queuedFilename != null && queuedFilename.length() > 0) {
                        startLoading(queuedFilename);
                        queuedFilename = "";
                    }
                }
            }
        }
    }


    /**
     * Actions accepted by onStartCommand. START and SET_ITEM are accepted but do nothing there.
     */
    final public static String ACTION_START = "com.soltazo.anmsoun.AudioCache.action.START";
    final public static String ACTION_LOAD_CACHE = "com.soltazo.anmsoun.AudioCache.action.LOAD_CACHE";
    final public static String ACTION_SAVE_CACHE = "com.soltazo.anmsoun.AudioCache.action.SAVE_CACHE";
    final public static String ACTION_SET_ITEM = "com.soltazo.anmsoun.AudioCache.action.SET_ITEM";
    final public static String ACTION_DOWNLOAD = "com.soltazo.anmsoun.AudioCache.action.DOWNLOAD";
    final public static String ACTION_DELETE = "com.soltazo.anmsoun.AudioCache.action.DELETE";

    /**
     * Local broadcast actions sent to clients. Each helper adds CATEGORY_DEFAULT, so a client
     * filter must list that category to match.
     */
    final public static String STATUS_CHANGE = "com.soltazo.anmsoun.AudioCache.broadcast.STATUS_CHANGE";
    final public static String SAVED = "com.soltazo.anmsoun.AudioCache.broadcast.SAVED";
    final public static String LOADED = "com.soltazo.anmsoun.AudioCache.broadcast.LOADED";
    final public static String DOWNLOADING = "com.soltazo.anmsoun.AudioCache.broadcast.DOWNLOADING";
    final public static String DOWNLOADED = "com.soltazo.anmsoun.AudioCache.broadcast.DOWNLOADED";
    final public static String DELETED = "com.soltazo.anmsoun.AudioCache.broadcast.DELETED";
    final public static String CANCELLED = "com.soltazo.anmsoun.AudioCache.broadcast.CANCELLED";
    final public static String ERROR = "com.soltazo.anmsoun.AudioCache.broadcast.ERROR";
    final public static String ALREADY_IN_CACHE = "com.soltazo.anmsoun.AudioCache.broadcast.ALREADY_IN_CACHE";

    /**
     * Extra keys shared by this service's intents and broadcasts.
     */
    final public static String EXTRA_FILENAME = "com.soltazo.anmsoun.extra.FILENAME";
    final public static String EXTRA_KEY = "com.soltazo.anmsoun.extra.KEY";
    final public static String EXTRA_FROM_URI = "com.soltazo.anmsoun.extra.FROM_URI";
    final public static String EXTRA_TO_PATH = "com.soltazo.anmsoun.extra.TO_PATH";
    final public static String EXTRA_STATUS = "com.soltazo.anmsoun.extra.STATUS";
    final public static String EXTRA_ERROR_MESSAGE = "com.soltazo.anmsoun.extra.ERROR_MESSAGE";
    final public static String EXTRA_MERGE_AND_DELETE = "com.soltazo.anmsoun.extra.MERGE_AND_DELETE";

    /**
     * An empty string means no cache file has been chosen yet. setCurrentFilename treats that case
     * specially.
     */
    private String currentFilename = "";
    /**
     * Both start at 0 and are compared only by hasUnsavedChanges. lastChangeTime moves on status
     * changes and loads, lastSaveTime only on successful saves.
     */
    private long lastChangeTime;
    private long lastSaveTime;

    /**
     * These are null until onCreate registers the receivers and sets them to "". startLoading and
     * startSaving use them to refuse a second request for a file already in progress.
     */
    private String loadingFilename;
    private String savingFilename;
    /**
     * Reset to "" by the load and save paths. A non-empty value is loaded once the current save
     * ends.
     */
    private String queuedFilename = "";

    /**
     * This set is null whenever it holds no URIs.
     */
    private Set<String> pendingDownloads;
    /**
     * Incremented once per download started in downloadItem and decremented once per counted
     * terminal event. Reaching 0 saves the cache if changed and stops the foreground state.
     */
    private int activeDownloadCount;

    /**
     * When set, it receives every status change after the STATUS_CHANGE broadcast is sent.
     */
    private StatusListener.StatusChangeCallback externalListener;

    /**
     * This is assigned in onCreate. Every broadcast helper depends on it, so none may run before
     * onCreate.
     */
    LocalBroadcastManager localBroadcastManager;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;

    private NotificationManager notificationManager;
    /**
     * Built lazily by getNotificationBuilder and reused for every notification this service posts.
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * The size given to every AudioCacheMap this service creates.
     */
    static int getDefaultCacheSize() {
        return 1024;
    }

    /**
     * Process-wide map from cache filename to map. It is created lazily, and it outlives any
     * single service instance while the process lives.
     */
    private static Map<String, AudioCacheMap> sCaches;
    /**
     * A null cache removes the entry instead, because ConcurrentHashMap rejects null values. A
     * null or empty filename is ignored.
     */
    public static void registerCache(final String filename, final AudioCacheMap cache) {
        if (filename != null && filename.length() > 0) {
            if (sCaches == null) {
                sCaches = new ConcurrentHashMap<String,AudioCacheMap>();
            }
            if (sCaches != null) {
                if (cache != null) {
                    sCaches.put(filename, cache);
                } else {
                    sCaches.remove(filename);
                }
            }
        }
    }

    /**
     * Returns null for a null or empty filename, before the registry exists, or when nothing is
     * registered under that name.
     */
    public static AudioCacheMap getCache(final String filename) {
        if (filename != null && filename.length() > 0) {
            if (sCaches != null) {
                return sCaches.get(filename);
            }
        }
        return null;
    }

    /**
     * Stores "notfound_" plus the filename as true in the private "AudioCacheService" preferences.
     * loadIfNotFound reads this key. apply writes to disk asynchronously.
     */
    private static void markFileNotFound(final Context context, final String filename) {
        if (filename != null && filename.length() > 0) {
            SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + filename, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * When no map is registered for the filename, an empty one is created and registered, and its
     * load is started, so the current map stays empty until LOADED arrives. Otherwise the
     * registered map is adopted, its listeners are reattached, and when asked the current statuses
     * are merged into it.
     */
    private void switchCache(final String filename, boolean bCopyCurrentCache) {
        AudioCacheMap cache = getCache(filename);
        if (cache == null) {
            // Create new cache
            currentCache = new AudioCacheMap(getDefaultCacheSize(), cacheDeleteListener);
            currentCache.statusListener = cacheStatusListener;
            registerCache(filename, currentCache);
            startLoading(filename);
        } else {
            cache.deleteListener = cacheDeleteListener;
            cache.statusListener = cacheStatusListener;
            if (bCopyCurrentCache) {
                // Copy statuses of existing cache items
                if (currentCache != null && cache != currentCache) {
                    cache.mergeFrom(currentCache);
                }
            }
            currentCache = cache;
        }

        // currentFilename changes in both branches, so receivers compare against the new name from
        // here on.
        currentFilename = filename;
    }

    /**
     * Saves the current map under the given name, even when that name differs from
     * currentFilename.
     */
    private void saveCache(String filename) {
        startSaving(filename, currentCache);
    }

    private void saveCurrentCacheIfChanged() {
        if (hasUnsavedChanges()) {
            startSaving(currentFilename, currentCache);
        }
    }

    /**
     * A null or empty filename, or one already loading, is ignored. The loader is started with
     * plain startService, not as a foreground service.
     */
    final void startLoading(final String filename) {
        if (filename != null && filename.length() > 0 && !filename.equals(loadingFilename)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra(EXTRA_FILENAME, filename);
            loadingFilename = filename;
            startService(intent);
            if (filename.equals(queuedFilename)) {
                queuedFilename = "";
            }
        }
    }

    /**
     * Registering first keeps the registry holding the map being saved under that name. A request
     * for a file already being saved is dropped, not queued.
     */
    private void startSaving(final String filename, final AudioCacheMap cache) {
        if (filename != null && filename.length() > 0 && cache != null && !filename.equals(savingFilename)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            registerCache(filename, cache);
            intent.putExtra(EXTRA_FILENAME, filename);
            savingFilename = filename;

            ContextCompat.startForegroundService(this, intent);
        }
    }

    /**
     * Example: lastChangeTime 2000 and lastSaveTime 1500 give true. Equal values give false.
     */
    private boolean hasUnsavedChanges() {
        return (lastChangeTime > lastSaveTime);
    }

    // Counts the active downloads and keeps the service in the foreground
    private void startForegroundNotification(final Notification notification) {
        // startForeground with the same id replaces the existing notification, so many concurrent
        // downloads share one. The count still rises once per call.
        activeDownloadCount++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * The channel id must match the channel created in onCreate, or the notification has no
     * channel on Android 8 and later.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            final String channel_id = "audio_cache";
            final String title = getString(R.string.status_downloading);
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channel_id)
                    .setContentTitle(title)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * The broadcast helpers below each build a fresh intent and send it through
     * localBroadcastManager, so it is delivered only inside this app's process.
     */
    final void broadcastLoaded(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }
    private void broadcastSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }
    private void broadcastDownloading(final String fromUri, final String toPath) {
        final Intent intent = new Intent();
        intent.setAction(DOWNLOADING);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        localBroadcastManager.sendBroadcast(intent);
    }
    final void broadcastDownloaded(final String fromUri, final String toPath) {
        final Intent intent = new Intent();
        intent.setAction(DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        localBroadcastManager.sendBroadcast(intent);
    }
    final void broadcastDeleted(final String fromUri, final String toPath) {
        final Intent intent = new Intent();
        intent.setAction(DELETED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        localBroadcastManager.sendBroadcast(intent);
    }
    final void broadcastCancelled(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }
    /**
     * Unlike the error path in FileDownloaderReceiver, the key goes in the FILE extra and the text
     * in EXTRA_ERROR_MESSAGE.
     */
    final void broadcastErrorMessage(final String key, final String errorMsg) {
        final Intent intent = new Intent();
        intent.setAction(ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_ERROR_MESSAGE, errorMsg);
        intent.putExtra("com.soltazo.anmsoun.extra.FILE", key);
        localBroadcastManager.sendBroadcast(intent);
    }
    /**
     * The FILE extra is the empty string, so receivers cannot tell which item or file failed.
     */
    final void broadcastError() {
        final Intent intent = new Intent();
        intent.setAction(ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.soltazo.anmsoun.extra.FILE", "");
        localBroadcastManager.sendBroadcast(intent);
    }
    /**
     * Tells clients that downloadItem found the file already on disk and started no download.
     */
    private void broadcastAlreadyInCache(final String fromUri, final String toPath) {
        final Intent intent = new Intent();
        intent.setAction(ALREADY_IN_CACHE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Reports deletions made by AudioCacheMap. A failure is broadcast with a localized message
     * that includes the path.
     */
    final private AudioCacheMap.DeleteListener cacheDeleteListener = new AudioCacheMap.DeleteListener() {
        @Override
        public void onDeleteComplete(String key, String toPath, boolean deleted) {
            if (deleted) {
                broadcastDeleted(key, toPath);
            } else {
                broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, toPath));
            }
        }
    };

    /**
     * Instance initializers run in textual order, so cacheDeleteListener is already set when this
     * line runs. cacheStatusListener is declared later and is attached in onCreate instead.
     */
    private AudioCacheMap currentCache = new AudioCacheMap(getDefaultCacheSize(), cacheDeleteListener);

    /**
     * Every status change stamps lastChangeTime, which marks the cache as unsaved. It is then
     * broadcast with the state's enum name and passed to externalListener.
     */
    final private StatusChangeCallback cacheStatusListener = new StatusChangeCallback() {
        @Override
        public void onStatusChange(String key, final State state) {
            lastChangeTime = System.currentTimeMillis();
            final Intent intent = new Intent();
            intent.setAction(STATUS_CHANGE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_STATUS, state.name());
            intent.putExtra("com.soltazo.anmsoun.extra.FILE", key);
            localBroadcastManager.sendBroadcast(intent);
            if (externalListener != null) {
                externalListener.onStatusChange(key, state);
            }
        }
    };

    // Returns the basic filename from a path
    private static String getFileNameOf(String path) {
        if (path == null) {
            return "";
        }
        String name = path;
        // A backslash is searched only when there is no forward slash. Example: "/a/b.mp3" gives
        // "b.mp3", "C:\x\y.ogg" gives "y.ogg", and "song" comes back unchanged.
        int index = name.lastIndexOf('/');
        if (index < 0) {
            index = name.lastIndexOf('\\');
        }
        if (index >= 0) {
            name = name.substring(index + 1);
        }
        return name;
    }

    /**
     * Creates the set on first use. ArraySet keeps at most one copy of each URI.
     */
    private void addPendingDownload(final String fromUri) {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<String>();
        }
        pendingDownloads.add(fromUri);
    }

    /**
     * A null URI or a missing set both give false.
     */
    final boolean isPendingDownload(final String fromUri) {
        return (pendingDownloads != null && fromUri != null && pendingDownloads.contains(fromUri));
    }


    /******************************
     * Application Service Overrides
     ******************************/
    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients reach the public API below through a ServiceBinder built around this
        // instance.
        return new ServiceBinder<>(this);
    }

    /**
     * Sets up the broadcast manager, the notification channel, the current map's status listener
     * and the four receivers. These must all be in place before commands arrive.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // Android 8
        // In order for the service to be able to post foreground
        // notifications, we need to create a NotificationChannel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW posts without sound. Creating a channel again with an existing id
            // does not reset settings the user changed.
            final String channel_id = "audio_cache";
            final String channel_name = getString(R.string.audio_manager_notification_channel);
            NotificationChannel notificationChannel = new NotificationChannel(channel_id,
                    channel_name, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // EMPTY_CACHE is shared and must not be used as the working map, so a fresh map replaces
        // it.
        if (currentCache == null || currentCache == AudioCacheMap.EMPTY_CACHE) {
            currentCache = new AudioCacheMap(getDefaultCacheSize(), cacheDeleteListener);
        }
        currentCache.statusListener = cacheStatusListener;

        // Register for download notifications (from FileDownloader)
        if (downloaderReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.soltazo.anmsoun.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.soltazo.anmsoun.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.soltazo.anmsoun.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.soltazo.anmsoun.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.soltazo.anmsoun.FileDownloader.broadcast.ERROR");
            // Intent filter matching requires every category of a broadcast to be in the filter.
            // Broadcasts with no category, or with only CATEGORY_DEFAULT, match.
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }
        // Register for cache save notifications (from AudioCacheSaver)
        if (saverReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.soltazo.anmsoun.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.soltazo.anmsoun.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.soltazo.anmsoun.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, filter);
                // Resetting from null to "" keeps the equals comparisons in the receivers and
                // startSaving working on a string.
                savingFilename = "";
            }
        }
        // Register for cache load notifications (from AudioCacheLoader)
        if (loaderReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.soltazo.anmsoun.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.soltazo.anmsoun.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.soltazo.anmsoun.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.soltazo.anmsoun.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, filter);
                loadingFilename = "";
            }
        }
        // Register for cache update notifications (from AudioCacheUpdater)
        if (updaterReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.soltazo.anmsoun.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.soltazo.anmsoun.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.soltazo.anmsoun.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    /**
     * Receivers are unregistered first, so no callback changes state during teardown. The saver's
     * result for the final save therefore never reaches this instance.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }
        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }
        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        // startSaving registers the map under its filename before nulling happens below, so the
        // saver can still reach it through the registry.
        saveCurrentCacheIfChanged();

        if (currentCache != null) {
            // The map may stay in the static registry after this service is gone, so its listeners
            // are detached to stop callbacks into a destroyed service.
            currentCache.statusListener = null;
            currentCache.deleteListener = null;
        }
        currentCache = null;

        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again.
        return true;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * The code expects a non-null intent with a non-null action. START_NOT_STICKY means the system
     * does not recreate the service with a null intent after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent.getAction();
        if (action.equals(ACTION_START)) {
            // Nothing to do
        } else if (action.equals(ACTION_SAVE_CACHE)) {
            // With no filename extra the current file is used. If both are empty, startSaving
            // ignores the request.
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            if ((filename == null || filename.length() == 0) &&
                    currentFilename != null && currentFilename.length() > 0) {
                filename = currentFilename;
            }
            // Without ONLY_IF_CHANGED the save always starts. With it, the save starts only when
            // hasUnsavedChanges is true.
            if (!intent.getBooleanExtra("com.soltazo.anmsoun.extra.ONLY_IF_CHANGED", false) || hasUnsavedChanges()) {
                saveCache(filename);
            }
        } else if (action.equals(ACTION_LOAD_CACHE)) {
            // The same fallback to the current file applies to loads. startLoading ignores an
            // empty name.
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            if ((filename == null || filename.length() == 0) &&
                    currentFilename != null && currentFilename.length() > 0) {
                filename = currentFilename;
            }
            startLoading(filename);

        } else if (action.equals(ACTION_SET_ITEM)) {
            // Nothing to do

        } else if (action.equals(ACTION_DOWNLOAD)) {
            // The result of downloadItem is dropped, since a started command has no caller to
            // return it to.
            final String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
            final boolean bOverwrite = intent.getBooleanExtra("com.soltazo.anmsoun.extra.OVERWRITE", false);
            final boolean bAutoplay = intent.getBooleanExtra("com.soltazo.anmsoun.extra.AUTOPLAY", false);
            final PendingIntent playIntent = intent.getParcelableExtra("com.soltazo.anmsoun.extra.AUTOPLAY_INTENT");
            downloadItem(fromUri, bOverwrite, bAutoplay, playIntent);

        } else if (action.equals(ACTION_DELETE)) {
            // As with downloads, a false result from deleteItem is ignored here.
            final String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
            deleteItem(fromUri);

        }
        return START_NOT_STICKY;
    }

    /*****************
     * Public API
     *****************/

    public final void setCurrentFilename(final String filename) {
        // A null filename throws here. When no current file is set, the new file's map receives
        // the in-memory statuses. Otherwise the old map is registered and saved under its name
        // before switching without copying. Example: current "a" and new "b" save "a", then adopt
        // or load "b".
        if (filename.length() > 0) {
            if (currentCache != null) {
                if (filename.equals(currentFilename)) {
                    // Nothing doing
                    return;
                }
                if (currentFilename == null || currentFilename.length() <= 0) {
                    // Load cache for new filename
                    switchCache(filename, true);
                    return;
                }
                // Save cache for existing filename
                registerCache(currentFilename, currentCache);
                saveCache(currentFilename);
            }
            // Load cache for new filename
            switchCache(filename, false);
        }
    }

    /**
     * These getters fall back to "", false or CacheItem.empty(). The current map is null only
     * after onDestroy.
     */
    public final String getItemTempPath(String fromUri) {
        return (currentCache != null) ? currentCache.getTempPath(fromUri) : "";
    }

    public final String getItemPath(String fromUri) {
        return (currentCache != null) ? currentCache.getPath(fromUri) : "";
    }

    public final boolean isDownloaded(String fromUri) {
        return (currentCache != null) ? currentCache.isDownloaded(fromUri) : false;
    }

    public final boolean hasItem(String fromUri) {
        return (currentCache != null) ? currentCache.hasItem(fromUri) : false;
    }

    public final CacheItem getItem(String key) {
        return (currentCache != null) ? currentCache.getItem(key) : CacheItem.empty();
    }

    /**
     * Loads and merges the given cache filename unless it was marked as not found
     * @param filename  the filename to load the cache of
     */
    public final void loadIfNotFound(final String filename) {
        // A null filename throws here. Files marked not found and the current file are skipped.
        // This path never sets loadingFilename, so it does not block a startLoading of the same
        // name.
        if (filename.length() <= 0) {
            return;
        }
        boolean bNotFound = false;
        if (filename != null && filename.length() > 0) {
            SharedPreferences prefs = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (prefs != null) {
                bNotFound = prefs.getBoolean("notfound_" + filename, false);
            }
        }
        if (bNotFound || filename.equals(currentFilename)) {
            return;
        }
        // Load the given filename's cache, merge the current cache
        // into it and delete the given filename's cache file.
        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MERGE_AND_DELETE, true); // Merge and delete file
        startService(intent);
    }

    /**
     * These setters only forward to the current map. Any status change the map reports goes
     * through cacheStatusListener, which stamps lastChangeTime and broadcasts STATUS_CHANGE.
     */
    public final void setItemSaved(String fromUri, boolean saved) {
        if (currentCache != null) {
            currentCache.setSaved(fromUri, saved);
        }
    }

    public final void setItemState(String fromUri, State state) {
        if (currentCache != null) {
            currentCache.setState(fromUri, state);
        }
    }

    public final void setItemStateWithProgress(String fromUri, int progress, State state) {
        if (currentCache != null) {
            currentCache.setStateWithProgress(fromUri, progress, state);
        }
    }

    public final void setItemProgress(String fromUri, int progress) {
        if (currentCache != null) {
            currentCache.setProgress(fromUri, progress);
        }
    }

    /**
     * Downloads (or marks for download) the indicated item.
     * @param fromUri       the remote resource
     * @param bOverwrite    if TRUE, downloads even if the item is already in the cache;
     *                      if FALSE, an item already in the cache is not downloaded again.
     * @param bAutoplay     if TRUE, plays the resource upon completion of download;
     *                      if FALSE, download completes without playing the resource.
     * @param playIntent    a PendingIntent to broadcast to play the resource when it is
     *                      completely downloaded; or NULL to not play when finished.
     * @return true if the item is already in the cache, already pending or queued for download;
     *         false if the item could not be downloaded (such as if network is unavailable).
     */
    public final boolean downloadItem(String fromUri, boolean bOverwrite, boolean bAutoplay, PendingIntent playIntent) {
        // Checking the pending set first stops a repeated request from starting a second
        // downloader run or raising activeDownloadCount again.
        if (isPendingDownload(fromUri)) {
            // Already downloading
            return true;
        }

        if (currentCache != null && fromUri != null && fromUri.length() > 0) {

            // An item recorded as downloaded whose file still exists is reused and marked READY.
            // If the file is gone, the code falls through to a fresh download.
            if (!bOverwrite && currentCache.isDownloaded(fromUri)) {
                final String toPath = currentCache.getPath(fromUri);
                final File file = new File(toPath);
                if (file != null && file.exists()) {
                    currentCache.setState(fromUri, State.READY);
                    broadcastAlreadyInCache(fromUri, toPath);
                    return true;
                }
            }
            // Without a network the method returns false and leaves the item's state unchanged.
            if (NetworkUtils.isAvailable()) {
                // The count goes up before the downloader starts, so its first broadcast already
                // finds the service in the foreground.
                startForegroundNotification(getNotificationBuilder()
                        .setContentText("")
                        .build());
                currentCache.setState(fromUri, State.QUEUED);
                // Create local cache directory
                final File file = new File(currentCache.getDirectory());
                // The result of mkdirs is not checked. An existing directory is fine.
                file.mkdirs();
                // Create the temp path
                String tempPath = currentCache.createTempPath(fromUri);
                currentCache.setTempPath(fromUri, tempPath);
                // Start the file downloader service
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra(EXTRA_FROM_URI, fromUri);
                intent.putExtra(EXTRA_TO_PATH, currentCache.getPath(fromUri));
                intent.putExtra("com.soltazo.anmsoun.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.soltazo.anmsoun.extra.AUTOPLAY", bAutoplay);
                // Sending the current filename is what lets FileDownloaderReceiver compute bActive
                // later.
                intent.putExtra("com.soltazo.anmsoun.extra.AUDIO_CACHE_FILENAME", currentFilename);
                intent.putExtra("com.soltazo.anmsoun.extra.TIMESTAMP", System.currentTimeMillis());
                if (playIntent != null) {
                    intent.putExtra("com.soltazo.anmsoun.extra.AUTOPLAY_INTENT", playIntent);
                }
                // The downloader always gets OVERWRITE false. bOverwrite only decides whether the
                // cache check above is skipped.
                intent.putExtra("com.soltazo.anmsoun.extra.OVERWRITE", false);
                final ArrayList<String> ignoreContentTypes = new ArrayList<String>();
                // text/html replies are listed as unacceptable MIME types for the downloader.
                ignoreContentTypes.add("text/html");
                intent.putStringArrayListExtra("com.soltazo.anmsoun.extra.UNACCEPTABLE_MIME_TYPES", ignoreContentTypes);
                startService(intent);

                // Recording the URI as pending here makes later calls return early through
                // isPendingDownload.
                addPendingDownload(fromUri);

                return true;
            }
        }
        return false;

    }

    public final boolean download(String fromUri) {
        // A plain download that reuses a cached file and does not autoplay.
        return downloadItem(fromUri, false, false, null);
    }

    public final void cancelDownload(String fromUri) {
        // A cancel is sent only for items QUEUED or DOWNLOADING. The outcome comes back as a
        // CANCELLED broadcast, which ends the download's slot in activeDownloadCount.
        if (currentCache != null && fromUri != null && fromUri.length() > 0) {
            State state = currentCache.getState(fromUri);
            if (state == State.QUEUED || state == State.DOWNLOADING) {
                // Ask the file downloader service to cancel the download
                Intent intent = new Intent("com.soltazo.anmsoun.FileDownloader.action.CANCEL", null,
                        getApplicationContext(), FileDownloader.class);
                intent.putExtra(EXTRA_FROM_URI, fromUri);
                intent.putExtra("com.soltazo.anmsoun.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.soltazo.anmsoun.extra.AUDIO_CACHE_FILENAME", currentFilename);
                startService(intent);
            }
        }
    }

    public final boolean deleteItem(final String fromUri) {
        if (currentCache != null && fromUri != null && fromUri.length() > 0) {

            // Deletion proceeds only when the item is recorded as downloaded; otherwise false is
            // returned.
            if (currentCache.isDownloaded(fromUri)) {
                String path = currentCache.getPath(fromUri);
                // An item with no stored path counts as deleted. true is returned without changing
                // the item.
                if (path == null || path.length() <= 0) {
                    // Nothing to delete
                    return true;
                }
                final File file = new File(path);
                if (file != null && file.exists()) {
                    // Delete the file in the background
                    FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.DeleteResultCallback() {
                        @Override
                        public void onDeleteComplete(boolean deleted) {
                            if (deleted) {
                                currentCache.setSaved(fromUri, false);
                                currentCache.setState(fromUri, State.READY);
                                broadcastDeleted(fromUri, path);
                            } else {
                                broadcastErrorMessage(fromUri, getString(R.string.unable_to_delete_file, path));
                            }
                        }
                    });
                    task.execute(path);
                } else {
                    // A file that is already missing is handled at once, and no DELETED broadcast
                    // is sent.
                    currentCache.setSaved(fromUri, false);
                    currentCache.setState(fromUri, State.READY);
                }
                return true;
            }
        }
        return false;
    }

    public final String getCacheDirectory() {
        // This is the directory that downloadItem creates before starting a download. "" is
        // returned when there is no current map.
        return (currentCache != null) ? currentCache.getDirectory() : "";
    }


}
