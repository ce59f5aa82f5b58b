/*
 * Returns false once the app is shut down. Otherwise it passes the feature code and fallback flag
 * to MainActivity's rb with the fixed code 1591.
 */
package com.mideto;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;

public class FeatureGate2 {

    public static boolean checkFeature(long featureCode2, boolean assumeTrueOnError) {
        if (App.isShutdown()) return false;
        if (App.isShutdown()) return false;
        return MainActivity.getInstance().rb(1591, featureCode2, assumeTrueOnError);
    }
}
