/*
 * Returns Build.VERSION.SDK_INT unchanged, without caching or adjustment.
 */
package com.mideto;

import android.os.Build;

/** The environment handed to the native side at start: the Android API level the app runs on. */
public final class AppEnvironment {
    public static int get() {
        return Build.VERSION.SDK_INT;
    }
}
