/*
 * Thin static aliases over FeatureFlags2: each method passes its arguments straight on to the
 * matching getter or putter.
 */
package com.mideto;

/** Shared preferences access under the name most callers use. */
public class PrefsStore extends FeatureFlags2 {
    public static boolean getBoolean(String key, boolean defaultValue) {
        return getBoolean2(key, defaultValue);
    }

    /**
     * Same read as getBoolean; both names reach getBoolean2 with the same key and default.
     */
    public static boolean getBooleanPref(String key, boolean defaultValue) {
        return getBoolean2(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return getInt2(key, defaultValue);
    }

    public static String getSetupString(String key, String defaultValue) {
        return getString2(key, defaultValue);
    }

    public static void putString(String key, String value) {
        putString2(key, value);
    }
}
