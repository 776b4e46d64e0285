/*
 * Records one finished download in a cache file. It changes the map that AudioCacheService holds
 * for that file, or a map read from the file, or a new empty map. The whole map is then written
 * back and SAVED, CANCELLED or ERROR is broadcast. Because a registered map is both changed and
 * written, the in-memory state and the file agree afterwards. The service runs in the foreground
 * while it works.
 */
package com.soltazo.anmsoun;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * SET_DOWNLOADED: marks EXTRA_KEY downloaded at the PATH extra in the cache file named by the
 * AUDIO_CACHE_FILENAME extra (in the map registered under that name, if any, so that it stays in
 * step with the file), then broadcasts SAVED, CANCELLED or ERROR with the request's extras, the key
 * and the path. Started as a foreground service.
 */
public class AudioCacheUpdater extends IntentService {

    /**
     * Checked only before any work starts, so an update already under way is completed and
     * written.
     */
    private volatile boolean cancelled;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(R.id.audio_cache_notification, new NotificationCompat.Builder(this, "audio_cache")
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String filename = intent.getStringExtra("com.soltazo.anmsoun.extra.AUDIO_CACHE_FILENAME");
        final String key = intent.getStringExtra(AudioCacheService.EXTRA_KEY);
        final String path = intent.getStringExtra("com.soltazo.anmsoun.extra.PATH");
        String result = "ERROR";
        if (cancelled) {
            result = "CANCELLED";
        } else if ("com.soltazo.anmsoun.AudioCacheUpdater.action.SET_DOWNLOADED".equals(intent.getAction())
                && filename != null && filename.length() > 0 && key != null && key.length() > 0
                && path != null && path.length() > 0) {
            try {
                final File file = getFileStreamPath(filename);
                AudioCacheMap cache = AudioCacheService.getCache(filename);
                // No map is registered, so one is read from the existing file, or started empty
                // when there is no file. Either has the default capacity and no listeners.
                if (cache == null) {
                    cache = file.exists() ? AudioCacheMap.read(file)
                            : new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
                }
                // saved and path are set before the state. A statusListener told of DOWNLOADED
                // then sees a record that is already complete, and it is told only if the state
                // actually changed.
                cache.setSaved(key, true);
                cache.setPath(key, path);
                cache.setState(key, CacheItem.State.DOWNLOADED);
                // Every record of the map is written, not only this key, so other unsaved changes
                // in a registered map reach the file too.
                cache.write(file);
                result = "SAVED";
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        final Intent broadcastIntent = new Intent("com.soltazo.anmsoun.AudioCacheUpdater.broadcast." + result);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The broadcast carries every extra of the request, and key and path are put again under
        // their own names.
        broadcastIntent.putExtras(intent);
        broadcastIntent.putExtra(AudioCacheService.EXTRA_KEY, key);
        broadcastIntent.putExtra("com.soltazo.anmsoun.extra.PATH", path);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }
}
