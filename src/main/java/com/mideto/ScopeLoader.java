/*
 * On construction, passes the app environment and total memory in MB to the MainActivity instance
 * and clears settings field 4. If native linking fails, field 4 gets a package-name string
 * instead.
 */
package com.mideto;

import com.mideto.hscope.MainActivity;

public class ScopeLoader {

    public ScopeLoader() {
        try {
            MainActivity.getInstance().c2(AppEnvironment.get());
            MainActivity.getInstance().o(1580,
                    DeviceInfo.getTotalMemoryMb(),
                    false,
                    null);
            SettingsHolder.setField(4, "");
        } catch( UnsatisfiedLinkError e ) {
            // Native library could not be linked
            SettingsHolder.setField(4, "com.example.hscope");
        }
    }
}
