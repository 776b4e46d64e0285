/*
 * Small HTTP helpers. openConnection sets timeouts and optional headers, isContentTypeIn checks
 * the response's media type, and download streams the body to a file while reporting progress. A
 * caller opens a connection, may check its type, and then passes it to download, which disconnects
 * it whatever the outcome.
 */
package com.soltazo.anmsoun;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

public final class HttpUtil {

    /** Told the total size, then the bytes read so far after each read; onProgress returns true to stop. */
    public interface ProgressCallback {
        void setTotalBytes(long totalBytes);
        boolean onProgress(long progressBytes);
        int getBufferSize();
    }

    public static HttpURLConnection openConnection(String uri, String acceptHeader, String userAgent,
                                                   int connectTimeout, int readTimeout) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        // A null header value leaves that header unset.
        if (acceptHeader != null) {
            connection.setRequestProperty("Accept", acceptHeader);
        }
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        return connection;
    }

    /** Whether the response's media type, without parameters, is one of the given types. */
    public static boolean isContentTypeIn(HttpURLConnection connection, Collection<String> types) {
        String type = connection.getContentType();
        if (type == null) {
            return false;
        }
        // Parameters after the first semicolon are cut; e.g. "Audio/MPEG; charset=x" becomes
        // "audio/mpeg", so the given types must be lowercase.
        final int index = type.indexOf(';');
        if (index >= 0) {
            type = type.substring(0, index);
        }
        return types.contains(type.trim().toLowerCase(Locale.US));
    }

    /**
     * Saves the response body to file. A download that fails or is stopped leaves no file behind,
     * so that a partial file is never taken for a downloaded one.
     */
    public static void download(HttpURLConnection connection, File file, ProgressCallback callback) throws IOException {
        boolean stopped = false;
        try {
            // getContentLength is -1 when the length is unknown; the callback gets that value as
            // it is.
            callback.setTotalBytes(connection.getContentLength());
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                final byte[] buffer = new byte[callback.getBufferSize()];
                long progress = 0;
                int count;
                // stopped is tested before each read, so once onProgress returns true nothing more
                // is read or written.
                while (!stopped && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    progress += count;
                    stopped = callback.onProgress(progress);
                }
            }
        } catch (IOException e) {
            // The streams are already closed here, since the resources close before the catch
            // runs; the partial file is removed and the error passed on.
            file.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
        // A stop throws nothing, so the caller learns of it only through its own onProgress
        // answer.
        if (stopped) {
            file.delete();
        }
    }
}
