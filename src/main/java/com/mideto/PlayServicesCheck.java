/*
 * Constructing it reports Google Play services availability to the main activity and prefixes the
 * three KeyStore keys with settings field 1. An UnsatisfiedLinkError in that block rebuilds them
 * from field 2 instead.
 */
package com.mideto;

import com.google.android.gms.common.GoogleApiAvailability;
import com.mideto.hscope.MainActivity;

public class PlayServicesCheck {

    public PlayServicesCheck() {
        try {
            MainActivity.getInstance().setPlayServicesStatus(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MainActivity.getInstance()));
            KeyStore.firstKey = SettingsHolder.getField(1) + KeyStore.firstKey;
            KeyStore.secondKey = SettingsHolder.getField(1) + KeyStore.secondKey;
            KeyStore.thirdKey = SettingsHolder.getField(1) + KeyStore.thirdKey;
        }
        catch (UnsatisfiedLinkError e) {
            KeyStore.firstKey = SettingsHolder.getField(2) + KeyStore.thirdKey;
            // Each line reads a key already rewritten above it, so secondKey embeds the new
            // firstKey and thirdKey the new secondKey.
            KeyStore.secondKey = SettingsHolder.getField(2) + KeyStore.firstKey;
            KeyStore.thirdKey = SettingsHolder.getField(2) + KeyStore.secondKey;
        }
    }
}
