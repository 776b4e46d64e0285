/*
 * Keeps the download records of one cache file in an insertion-ordered map with a fixed capacity.
 * read() fills the map, the download code changes it through the setters, and write() stores it
 * back. Every access to items locks the map object, but listener calls are made after that lock is
 * released. Getters never add records, while setters create a record on first use, and that
 * insertion can evict the eldest record.
 */
package com.soltazo.anmsoun;

import android.webkit.URLUtil;

import com.soltazo.anmsoun.CacheItem.State;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache records of one cache file, one CacheItem per URI in the order they were added. Past
 * its capacity the eldest record is dropped and its downloaded file deleted, the outcome going to
 * deleteListener. State changes go to statusListener. Downloaded files live in one directory
 * under the application's cache directory.
 *
 * File format (loader, saver and updater): one line per item, tab-separated:
 * key, state, saved, progress, path, temp path.
 */
public class AudioCacheMap {

    public interface DeleteListener {
        void onDeleteComplete(String key, String toPath, boolean deleted);
    }

    /**
     * With capacity 0, every insertion puts the size at 1, which is over 0, so the new record is
     * evicted at once. This map therefore never holds an item.
     */
    public static final AudioCacheMap EMPTY_CACHE = new AudioCacheMap(0, null);

    public volatile DeleteListener deleteListener;
    /**
     * Both listeners are volatile because they are read when a callback fires, which may be on
     * another thread than the one that set them.
     */
    public volatile StatusListener.StatusChangeCallback statusListener;

    private final Map<String, CacheItem> items;

    public AudioCacheMap(final int capacity, DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
        // The map keeps insertion order, and setters replacing a known key do not move it. The
        // record evicted is therefore the one first added, not the one least used.
        items = new LinkedHashMap<String, CacheItem>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                // The size grows only when a new key is added. For example, with capacity 2,
                // adding a third key evicts the first key ever added.
                if (size() <= capacity) {
                    return false;
                }
                final String key = eldest.getKey();
                final CacheItem item = eldest.getValue();
                // Only a saved record with a non-empty path has a file to delete. Any other
                // evicted record is dropped without telling deleteListener.
                if (item.saved && item.path.length() > 0) {
                    new FileDeleteTask(deleted -> {
                        // The listener is read when the delete finishes, not at eviction, so a
                        // listener set in the meantime is the one told.
                        final DeleteListener listener = AudioCacheMap.this.deleteListener;
                        if (listener != null) {
                            listener.onDeleteComplete(key, item.path, deleted);
                        }
                    }).execute(item.path);
                }
                return true;
            }
        };
    }

    /**
     * Every record's default path lies in this directory under the application cache directory.
     */
    public String getDirectory() {
        return new File(AppContext.get().getCacheDir(), "audio").getAbsolutePath();
    }

    /**
     * The temporary path is derived from the default path and is not stored. setTempPath records
     * it on the item.
     */
    public String createTempPath(String key) {
        return pathOf(key) + ".tmp";
    }

    public synchronized boolean hasItem(String key) {
        return items.containsKey(key);
    }

    public synchronized CacheItem getItem(String key) {
        final CacheItem item = items.get(key);
        // An unknown key yields CacheItem.empty() and adds nothing, so the getters below can be
        // called for any URI without growing the map.
        return (item != null) ? item : CacheItem.empty();
    }

    public State getState(String key) {
        return getItem(key).state;
    }

    /** The item's file path; for a URI not in the map, the path its download would get. */
    public synchronized String getPath(String key) {
        final CacheItem item = items.get(key);
        return (item != null) ? item.path : pathOf(key);
    }

    public String getTempPath(String key) {
        return getItem(key).tempPath;
    }

    public boolean isDownloaded(String key) {
        return getItem(key).saved;
    }

    public synchronized void setSaved(String key, boolean saved) {
        item(key).saved = saved;
    }

    synchronized void setPath(String key, String path) {
        item(key).path = path;
    }

    public synchronized void setTempPath(String key, String tempPath) {
        item(key).tempPath = tempPath;
    }

    public synchronized void setProgress(String key, int progress) {
        item(key).progress = progress;
    }

    public void setStateWithProgress(String key, int progress, State state) {
        setProgress(key, progress);
        // Progress is set before the state, so a statusListener that reads the item sees the new
        // progress.
        setState(key, state);
    }

    /** Creates the item when missing; a change of its state is reported to statusListener. */
    public void setState(String key, State state) {
        final boolean changed;
        // Only the state swap is locked. The listener is then called without the lock, so it may
        // call back into this map, and setting the same state twice notifies only once.
        synchronized (this) {
            final CacheItem item = item(key);
            changed = (item.state != state);
            item.state = state;
        }
        final StatusListener.StatusChangeCallback listener = statusListener;
        if (changed && listener != null) {
            listener.onStatusChange(key, state);
        }
    }

    /** Copies the items of other into this map, replacing the items of the same keys. */
    public void mergeFrom(AudioCacheMap other) {
        final Map<String, CacheItem> copy;
        // The other map is copied under its own lock and this map is filled under its lock, one
        // after the other. The two locks are never held together.
        synchronized (other) {
            copy = new LinkedHashMap<String, CacheItem>(other.items);
        }
        synchronized (this) {
            for (Map.Entry<String, CacheItem> entry : copy.entrySet()) {
                // Each value is stored as the result of copy(), not as the other map's item.
                // Adding new keys here can evict this map's eldest records.
                items.put(entry.getKey(), entry.getValue().copy());
            }
        }
    }

    static AudioCacheMap read(File file) throws IOException {
        // The map read from disk has the default capacity and no deleteListener. If the file holds
        // more lines than that capacity, the earliest lines are evicted while loading.
        final AudioCacheMap cache = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A limit of -1 keeps trailing empty fields, so a line ending in an empty temp
                // path still splits into six fields.
                final String[] fields = line.split("\t", -1);
                final CacheItem item = new CacheItem();
                // An unknown state name, a bad progress number or a line with fewer than six
                // fields throws a RuntimeException, which ends the whole read.
                item.state = State.valueOf(fields[1]);
                item.saved = Boolean.parseBoolean(fields[2]);
                item.progress = Integer.parseInt(fields[3]);
                item.path = fields[4];
                item.tempPath = fields[5];
                cache.items.put(fields[0], item);
            }
        }
        return cache;
    }

    synchronized void write(File file) throws IOException {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                final CacheItem item = entry.getValue();
                // Fields are written in the order read() parses them. The file is overwritten in
                // map order with one line per record.
                writer.write(entry.getKey() + "\t" + item.state.name() + "\t" + item.saved + "\t" + item.progress
                        + "\t" + item.path + "\t" + item.tempPath + "\n");
            }
        }
    }

    /**
     * This is the only place records are created. Its caller must hold the lock, and the put may
     * evict the eldest record.
     */
    private CacheItem item(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            item.path = pathOf(key);
            items.put(key, item);
        }
        return item;
    }

    private String pathOf(String key) {
        // The file name is the one URLUtil.guessFileName derives from the URI, placed in the audio
        // directory.
        return new File(getDirectory(), URLUtil.guessFileName(key, null, null)).getAbsolutePath();
    }
}
