/*
 * Static façade. putInt forwards to putInt2 with the value first and the key second. checkFeature
 * and isEnabled both delegate to FeatureGate2.checkFeature with the same arguments, so they are
 * interchangeable.
 */
package com.mideto;

/** Preferences plus the dated licence gate (rb 1591), under the name the screens use. */
public class FeatureFlags extends PrefsStore {
    public static void putInt(int value, String key) {
        putInt2(value, key);
    }

    public static boolean checkFeature(long releaseDate, boolean showMessage) {
        return FeatureGate2.checkFeature(releaseDate, showMessage);
    }

    public static boolean isEnabled(long releaseDate, boolean showMessage) {
        return FeatureGate2.checkFeature(releaseDate, showMessage);
    }
}
