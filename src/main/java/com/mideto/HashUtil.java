package com.mideto;

import com.google.android.gms.internal.play_billing.zzfc;

public abstract class HashUtil {

    /**
     * Adds the remaining arguments to zzfc.x applied to the first. The int addition wraps on
     * overflow.
     */
    public static int sumWithHash3(int n1, int n2, int n3) {
        return zzfc.x(n1) + n2 + n3;
    }

    public static int sumWithHash4(int n1, int n2, int n3, int n4) {
        return zzfc.x(n1) + n2 + n3 + n4;
    }
}
