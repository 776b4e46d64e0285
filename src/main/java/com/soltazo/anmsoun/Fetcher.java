/*
 * The callbacks run on this thread, not the main thread, so a caller that touches views must post
 * back to the main thread itself. Each run ends in exactly one onResult call: null after an error,
 * otherwise a TrackResult.
 */
package com.soltazo.anmsoun;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of an item's path on its own thread (start()) and reports them to a
 * ResultCallback: onResult with the tags; on failure onError(message, -1), with no path
 * onError(message, -3), each followed by onResult(null).
 */
public class Fetcher extends Thread {

    public interface ResultCallback {
        void onResult(TrackResult result);
        void onError(String message, int code);
    }

    private final Context context;
    private final AudioItem item;
    private final ResultCallback callback;

    public Fetcher(Context context, AudioItem item, ResultCallback callback) {
        this.context = context;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (item.path == null) {
            callback.onError(item.title + ": no path", -3);
            callback.onResult(null);
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        TrackInfo info = new TrackInfo();
        try {
            // A path beginning with http, https included, is read over the network with no extra
            // headers; any other path is parsed as a Uri and opened through the context.
            if (item.path.startsWith("http")) {
                retriever.setDataSource(item.path, new HashMap<String, String>());
            } else {
                retriever.setDataSource(context, Uri.parse(item.path));
            }
            info.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            info.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
        } catch (RuntimeException e) {
            callback.onError(item.path + ": " + e.getMessage(), -1);
            callback.onResult(null);
            return;
        } finally {
            try {
                // Runs on success and failure alike; the missing-path return above never created a
                // retriever.
                retriever.release();
            } catch (IOException ignored) {
            }
        }
        // With all five tags null the info is dropped, so a consumer tests result.info for null
        // rather than checking each tag.
        boolean none = info.title == null && info.artist == null && info.album == null
                && info.year == null && info.genre == null;
        callback.onResult(new TrackResult(none ? null : info));
    }
}
