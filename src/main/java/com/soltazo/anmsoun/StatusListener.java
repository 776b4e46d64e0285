/*
 * Declares no methods itself; implementers receive changes through the nested
 * StatusChangeCallback.
 */
package com.soltazo.anmsoun;

/**
 * Holds the callback through which an AudioCacheMap reports the state changes of its items.
 */
public interface StatusListener {

    interface StatusChangeCallback {
        void onStatusChange(String key, CacheItem.State state);
    }
}
