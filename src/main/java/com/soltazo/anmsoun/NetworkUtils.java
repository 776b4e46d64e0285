/*
 * Checks connectivity through the context that AppContext returns, so callers need no Context.
 */
package com.soltazo.anmsoun;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    /** Whether the device has a connected network. */
    public static boolean isAvailable() {
        final ConnectivityManager manager =
                (ConnectivityManager) AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as unavailable.
        final NetworkInfo info = (manager != null) ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
