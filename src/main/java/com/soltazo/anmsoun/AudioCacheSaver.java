/*
 * Writes one registered cache map to its private file on a worker thread while the service runs in
 * the foreground. It reports SAVED, CANCELLED or ERROR by local broadcast with the filename. The
 * map must already be registered with AudioCacheService under that filename, since this class
 * never reads or creates a map itself.
 */
package com.soltazo.anmsoun;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Writes the map registered with AudioCacheService under EXTRA_FILENAME to that cache file, then
 * broadcasts SAVED, CANCELLED or ERROR with the filename. Started as a foreground service.
 */
public class AudioCacheSaver extends IntentService {

    /**
     * This is set by onDestroy and read on the worker thread. The check happens only before
     * writing, so a write already under way runs to its end.
     */
    private volatile boolean cancelled;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // While requests are processed, the service shows a notification on the "audio_cache"
        // channel. It uses the same notification id as AudioCacheUpdater.
        startForeground(R.id.audio_cache_notification, new NotificationCompat.Builder(this, "audio_cache")
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        // When no map is registered under the filename, getCache returns null. In that case
        // nothing is written and the result stays ERROR.
        final AudioCacheMap cache = AudioCacheService.getCache(filename);
        String result = "ERROR";
        if (cancelled) {
            result = "CANCELLED";
        } else if (cache != null) {
            try {
                // The file is replaced in full by the map's current records.
                cache.write(getFileStreamPath(filename));
                result = "SAVED";
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        final Intent broadcastIntent = new Intent("com.soltazo.anmsoun.AudioCacheSaver.broadcast." + result);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }
}
