// Stand-in for Huawei HMS IAP (com.huawei.hms.iap), not served by any registry; it reports no purchases and never grants anything.
package com.huawei.hms.iap;

import android.app.Activity;

public final class Iap {
    private Iap() {
    }

    public static IapClient getIapClient(Activity activity) {
        return new IapClient();
    }
}
