/*
 * Immutable; Fetcher reports an error by onResult(null), not by a TrackResult.
 */
package com.soltazo.anmsoun;

/**
 * What a Fetcher read: the track's tags, or null info when the source has no tags.
 */
public class TrackResult {

    public final TrackInfo info;

    public TrackResult(TrackInfo info) {
        this.info = info;
    }
}
