package com.soltazo.anmsoun;

/**
 * Shows the tags of a track; info is null when the source has none.
 */
public interface TrackInfoCallback {

    void onTrackInfo(TrackInfo info);
}
