/*
 * Downloads one file per request on the IntentService worker thread and reports each stage as a
 * local broadcast. onHandleIntent reads the source URI, target path and options from the request
 * extras. downloadFile then picks the target file, holds a wifi lock and saves the response
 * through HttpUtil, while ProgressListener relays byte counts. Cancel requests are handled on the
 * main thread in onStartCommand, which matches them against the stored fromUri and timestamp and
 * sets the volatile cancelled flags that the worker and the listener read. Every broadcast carries
 * the request's own extras plus the outcome.
 */
package com.soltazo.anmsoun;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

// Helper service for downloading a file to local storage.
public class FileDownloader extends IntentService {
    /**
     * Set in onCreate and used by every broadcast method, so no broadcast may be sent before
     * onCreate has run.
     */
    LocalBroadcastManager localBroadcastManager;
    /**
     * Written on the main thread by onStartCommand and onDestroy, and read on the worker after
     * downloadFile returns to choose between the cancelled and complete broadcasts.
     */
    private volatile boolean cancelled;
    /**
     * URI and timestamp of the download being handled, stored so that a cancel request arriving on
     * the main thread can be matched against them.
     */
    private volatile String fromUri;
    private volatile long timestamp;
    /**
     * Listener of the latest download, kept as a field so that onStartCommand and onDestroy can
     * reach it to cancel.
     */
    ProgressListener progressListener;

    // receive progress updates from the download, broadcast them to anyone listening
    final class ProgressListener implements HttpUtil.ProgressCallback {
        private String fromUri;
        private Intent intent;
        private long totalBytes;
        /**
         * Set by the service's cancel paths; once it is true, progress broadcasts stop.
         */
        boolean cancelled;

        ProgressListener(String fromUri, Intent intent) {
            this.fromUri = fromUri;
            this.intent = intent;
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        @Override
        public final boolean onProgress(long progressBytes) {
            if (!cancelled) {
                broadcastProgress(fromUri, progressBytes, totalBytes, intent);
            }
            // Returns the flag itself, so the caller learns of a cancel at the next progress
            // report.
            return cancelled;
        }

        @Override
        public final int getBufferSize() {
            // Five percent of the expected size, with a floor of 2097152. For 100,000,000 total
            // bytes this gives 5,000,000, while 10,000,000 bytes gives 500,000, below the floor,
            // so 2097152 is returned. Before setTotalBytes is called, totalBytes is 0 and the
            // floor applies. A double too large for an int narrows to Integer.MAX_VALUE.
            double bufferSize = 0.05 * totalBytes;
            return Math.max((int)bufferSize, 2097152);
        }
    }

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Returns the target file after a download or when an existing file is kept. Returns null when
     * the URI or path is null, or after an IOException has been sent as an error broadcast.
     */
    private File downloadFile(String fromUri, String path, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite,
                              Intent intent) {
        File toFile = null;
        if (fromUri != null && path != null) {
            final File dir = new File(path);
            final String fileName;
            // A directory path gets a file name guessed from the URI, while any other path,
            // existing or not, is used as the file itself.
            if (dir.isDirectory()) {
                // no file name specified, guess one from the source URI
                fileName = URLUtil.guessFileName(fromUri, null, null);
                if (fileName == null) {
                    // IllegalArgumentException is not an IOException, so it skips the error
                    // broadcast and propagates out of onHandleIntent.
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                }
                toFile = new File(dir, fileName);
            } else {
                toFile = dir;
            }
            // The existing file is returned untouched, and onHandleIntent then reports it as
            // downloaded.
            if (!overwrite && toFile.exists()) {
                // exists and haven't been asked to overwrite it
                return toFile;
            }
            WifiManager.WifiLock wifiLock = null;
            try {
                // hold a wifi lock while downloading
                final Context context = getApplicationContext();
                final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
                if (wifiLock != null) {
                    // Not reference counted, so the single release in the finally block frees the
                    // lock.
                    wifiLock.setReferenceCounted(false);
                    // A device that refuses the lock still downloads; the exception is only
                    // logged.
                    try {
                        wifiLock.acquire();
                    } catch (UnsupportedOperationException e) {
                        e.printStackTrace();
                    }
                }
                // broadcast that we are starting a download
                final String toPath = toFile.getAbsolutePath();
                broadcastStartDownloading(fromUri, toPath, intent);
                // initialize progress listener
                progressListener = new ProgressListener(fromUri, new Intent(intent));
                final ProgressListener listener = progressListener;
                if (fromUri == null) {
                    throw new IllegalArgumentException("spec cannot be null");
                }
                // open the connection and save the response to the file, reporting progress
                final HttpURLConnection connection = HttpUtil.openConnection(fromUri, acceptHeader, null, 30000, 60000);
                if (connection != null) {
                    // FileNotFoundException is an IOException, so a rejected content type takes
                    // the error path below instead of being saved.
                    if (unacceptableMimeTypes != null && HttpUtil.isContentTypeIn(connection, unacceptableMimeTypes)) {
                        throw new FileNotFoundException("Unacceptable content-type.");
                    }
                    HttpUtil.download(connection, toFile, listener);
                }
                return toFile;
            } catch (IOException ioe) {
                // write error to log
                ioe.printStackTrace();
                // The method then returns null, so onHandleIntent sends no completion broadcast.
                broadcastDownloadError(fromUri, ioe.getMessage(), intent);
            } finally {
                // Runs on success, on error and on unchecked exceptions alike, so the lock is
                // released on every exit path.
                if (wifiLock != null && wifiLock.isHeld()) {
                    // release our wifi lock
                    wifiLock.release();
                }
            }
        }
        return null;
    }

    private void broadcastStartDownloading(String fromUri, String path, Intent intent) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.soltazo.anmsoun.FileDownloader.broadcast.DOWNLOADING");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // add any custom extras to the intent that were passed in
        if (intent != null) {
            broadcastIntent.putExtras(intent.getExtras());
        }
        // As in every broadcast method, the request extras are copied first and the service's own
        // keys are put afterwards, so a caller extra with the same key is overwritten.
        broadcastIntent.putExtra("com.soltazo.anmsoun.extra.FROM_URI", fromUri);
        broadcastIntent.putExtra("com.soltazo.anmsoun.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Called by ProgressListener on the worker thread for each progress report.
     */
    private void broadcastProgress(String fromUri, long progressBytes, long totalBytes, Intent intent) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.soltazo.anmsoun.FileDownloader.broadcast.PROGRESS");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // add any custom extras to the intent that were passed in
        if (intent != null) {
            broadcastIntent.putExtras(intent.getExtras());
        }
        broadcastIntent.putExtra("com.soltazo.anmsoun.extra.FROM_URI", fromUri);
        broadcastIntent.putExtra("com.soltazo.anmsoun.extra.PROGRESS_BYTES", progressBytes);
        broadcastIntent.putExtra("com.soltazo.anmsoun.extra.TOTAL_BYTES", totalBytes);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastDownloadComplete(String fromUri, String absolutePath, Intent intent) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.soltazo.anmsoun.FileDownloader.broadcast.DOWNLOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // add any custom extras to the intent that were passed in
        if (intent != null) {
            broadcastIntent.putExtras(intent.getExtras());
        }
        broadcastIntent.putExtra("com.soltazo.anmsoun.extra.FROM_URI", fromUri);
        broadcastIntent.putExtra("com.soltazo.anmsoun.extra.TO_PATH", absolutePath);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Called from onStartCommand with the stored current URI and from onHandleIntent with the
     * request's URI.
     */
    private void broadcastCancelled(String fromUri, Intent intent) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.soltazo.anmsoun.FileDownloader.broadcast.CANCELLED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // add any custom extras to the intent that were passed in
        if (intent != null) {
            broadcastIntent.putExtras(intent.getExtras());
        }
        broadcastIntent.putExtra("com.soltazo.anmsoun.extra.FROM_URI", fromUri);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The message can be null when the IOException carries none.
     */
    private void broadcastDownloadError(String fromUri, String error, Intent intent) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.soltazo.anmsoun.FileDownloader.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // add any custom extras to the intent that were passed in
        if (intent != null) {
            broadcastIntent.putExtras(intent.getExtras());
        }
        broadcastIntent.putExtra("com.soltazo.anmsoun.extra.FROM_URI", fromUri);
        broadcastIntent.putExtra("com.soltazo.anmsoun.extra.ERROR_MESSAGE", error);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Lets a download still running on the worker end up reported as cancelled instead of
        // complete.
        cancelled = true;
        if (progressListener != null) {
            progressListener.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Cancel intents are acted on before they are queued, so here they are only dropped.
        if ("com.soltazo.anmsoun.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            // Cancel handled in onStartCommand
            return;
        }
        fromUri = intent.getStringExtra("com.soltazo.anmsoun.extra.FROM_URI");
        timestamp = intent.getLongExtra("com.soltazo.anmsoun.extra.TIMESTAMP", 0);
        final String path = intent.getStringExtra("com.soltazo.anmsoun.extra.TO_PATH");
        final String acceptHeader = intent.getStringExtra("com.soltazo.anmsoun.extra.ACCEPT_HEADER");
        final ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.soltazo.anmsoun.extra.UNACCEPTABLE_MIME_TYPES");
        // Overwrite defaults to true, and a missing timestamp reads as 0, which the cancel check
        // treats as having no timestamp.
        final boolean overwrite = intent.getBooleanExtra("com.soltazo.anmsoun.extra.OVERWRITE", true);
        if (fromUri == null || path == null) {
            // required parameters not specified, broadcast an error
            broadcastDownloadError(fromUri, getString(R.string.error_invalid_parameters), intent);
        } else {
            // Blocks the worker for the whole download, so later requests wait in the queue while
            // cancels still run at once on the main thread.
            File toFile = downloadFile(fromUri, path, acceptHeader, unacceptableMimeTypes, overwrite, intent);
            // Checked after the download, so a cancel that arrived mid-download wins over a
            // returned file.
            if (cancelled) {
                // download cancelled
                broadcastCancelled(fromUri, intent);
            } else {
                if (toFile != null) {
                    broadcastDownloadComplete(fromUri, toFile.getAbsolutePath(), intent);
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                if (action.equals("com.soltazo.anmsoun.FileDownloader.action.CANCEL")) {
                    final String fromUri = intent.getStringExtra("com.soltazo.anmsoun.extra.FROM_URI");
                    final long timestamp = intent.getLongExtra("com.soltazo.anmsoun.extra.TIMESTAMP", 0);
                    // A cancel counts as too old only when both timestamps are set and it predates
                    // the current download. With the current download at 200, a cancel stamped 150
                    // is ignored, while 250 or 0 passes.
                    final boolean timestampOk = !(timestamp != 0 && this.timestamp != 0 && timestamp < this.timestamp);
                    // A null URI cancels whatever is running, and an empty URI never matches;
                    // otherwise the URI must equal the current one.
                    if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(this.fromUri) && timestampOk)) {
                        // cancel the download
                        cancelled = true;
                        if (progressListener != null) {
                            progressListener.cancelled = true;
                        }
                        broadcastCancelled(this.fromUri, intent);
                        // Stopping the service also ends its work queue, so requests still waiting
                        // are not handled.
                        stopSelf();
                    }
                }
            }
        }
        // Cancel intents are passed on and queued too, which is why onHandleIntent checks for
        // them.
        return super.onStartCommand(intent, flags, startId);
    }
}
