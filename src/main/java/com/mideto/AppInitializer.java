/*
 * Creating an AppInitializer is what builds the CrashHandler for the given context.
 */
package com.mideto;

import android.content.Context;

/** Process start-up work run from App.onCreate: installs the crash handler. */
public final class AppInitializer {
    public final CrashHandler crashHandler;

    public AppInitializer(Context context) {
        crashHandler = new CrashHandler(context);
    }
}
