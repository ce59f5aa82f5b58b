// Stand-in for the Huawei HMF task library internals (com.huawei.hmf.tasks.impl), not served by any registry.
package com.huawei.hmf.tasks.impl;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.huawei.hmf.tasks.ExecuteResult;

/** Cancels registered task callbacks when their activity is destroyed. */
public final class ActivityLifecycle {
    private ActivityLifecycle() {
    }

    public static void register(final Activity activity, final ExecuteResult result) {
        final Application app = activity.getApplication();
        if (app == null) return;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityDestroyed(Activity a) {
                if (a != activity) return;
                result.cancel();
                app.unregisterActivityLifecycleCallbacks(this);
            }

            public void onActivityCreated(Activity a, Bundle b) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
        });
    }
}
