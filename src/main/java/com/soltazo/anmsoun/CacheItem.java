/*
 * A mutable record; copy gives a separate instance with the same five values, so a caller can hold
 * it without seeing later changes.
 */
package com.soltazo.anmsoun;

/**
 * The cache record of one URI: its download state, whether its file is saved (downloaded), the
 * file's path under the cache directory, a temp path and the download progress.
 */
public class CacheItem {

    public enum State { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    State state = State.READY;
    boolean saved;
    /**
     * Empty rather than null until a path is assigned, which is what empty() returns.
     */
    String path = "";
    String tempPath = "";
    int progress;

    /** A record for a URI the cache does not hold. */
    public static CacheItem empty() {
        return new CacheItem();
    }

    CacheItem copy() {
        final CacheItem item = new CacheItem();
        item.state = state;
        item.saved = saved;
        item.path = path;
        item.tempPath = tempPath;
        item.progress = progress;
        return item;
    }
}
