/*
 * Runs on the IntentService worker thread, one request at a time. It reads one cache file from the
 * app's private files and hands the parsed map to AudioCacheService. It then reports the outcome
 * as a local broadcast whose action ends with the result name. A missing filename, an unreadable
 * file or a malformed line all end as ERROR.
 */
package com.soltazo.anmsoun;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * Loads the cache file named by EXTRA_FILENAME, registers the loaded map under that filename with
 * AudioCacheService, then broadcasts LOADED; or FILE_NOT_FOUND, CANCELLED or ERROR. Every result
 * carries the filename and the EXTRA_MERGE_AND_DELETE flag of the request.
 */
public class AudioCacheLoader extends IntentService {

    /**
     * onDestroy sets this on the main thread while the worker thread reads it, hence volatile. It
     * is checked only after the read, so a read already under way finishes, but its map is not
     * registered.
     */
    private volatile boolean cancelled;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        String result = "ERROR";
        // A null or empty filename skips all work, so the broadcast is ERROR and carries a null
        // filename extra.
        if (filename != null && filename.length() > 0) {
            try {
                final File file = getFileStreamPath(filename);
                if (!file.exists()) {
                    result = "FILE_NOT_FOUND";
                } else {
                    final AudioCacheMap cache = AudioCacheMap.read(file);
                    if (cancelled) {
                        result = "CANCELLED";
                    } else {
                        AudioCacheService.registerCache(filename, cache);
                        result = "LOADED";
                    }
                }
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        // Receivers must register each suffix they want; for example, a missing file gives the
        // action ending in broadcast.FILE_NOT_FOUND.
        final Intent broadcastIntent = new Intent("com.soltazo.anmsoun.AudioCacheLoader.broadcast." + result);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
        broadcastIntent.putExtra(AudioCacheService.EXTRA_MERGE_AND_DELETE,
                intent.getBooleanExtra(AudioCacheService.EXTRA_MERGE_AND_DELETE, false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }
}
