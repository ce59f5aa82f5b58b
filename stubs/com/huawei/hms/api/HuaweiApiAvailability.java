// Stand-in for Huawei HMS base (com.huawei.hms.api), not served by any registry; it always reports the services as missing.
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiAvailability {
    /** Result code: services missing. */
    public static final int SERVICE_MISSING = 1;
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        // Missing for any context; HMS checks what the device has installed.
        return SERVICE_MISSING;
    }
}
