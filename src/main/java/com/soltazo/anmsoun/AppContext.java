/*
 * Gives code that has no Context of its own the running process's Application object, fetched
 * through reflection on ActivityThread.
 */
package com.soltazo.anmsoun;

import android.content.Context;

/**
 * The application's Context, for code that no Context reaches (NetworkUtils, AudioCacheMap): the
 * process's current Application, as android.app.ActivityThread holds it.
 */
final class AppContext {

    static Context get() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            // A missing class or method is rethrown as an unchecked IllegalStateException, so
            // callers need no checked exception handling.
            throw new IllegalStateException(e);
        }
    }
}
