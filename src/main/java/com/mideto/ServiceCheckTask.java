/*
 * Runnable bound to MainActivity that does one of three jobs, chosen by kind: a display refresh,
 * service availability checks with billing setup, or clearing exitArmed.
 */
package com.mideto;

import com.google.android.gms.common.GoogleApiAvailability;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.mideto.hscope.App;
import com.mideto.hscope.AutomotiveFragment;
import com.mideto.hscope.MainActivity;

public final class ServiceCheckTask implements Runnable {
    public final int kind;  // 0=refresh, 1=service availability checks, other=clear exit flag
    public final MainActivity target;

    public ServiceCheckTask(MainActivity parent, int kind) {
        this.kind = kind;
        this.target = parent;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                MainActivity parent = target;
                // Every path through this case leaves pendingRefresh true, including the early
                // shutdown return and a NullPointerException from any refresh step.
                try {
                    if (App.isShutdown()) {
                        parent.pendingRefresh = true;
                        return;
                    }

                    // The scope state is updated unless mode 6 is active. The automotive chart is
                    // redrawn only when its fragment exists, is ready and has data, and
                    // postInvalidate allows the redraw request from off the UI thread.
                    if (!MainActivity.isMode(6)) {
                        parent.scopeState.update(false);
                    }
                    AutomotiveFragment fragment = AutomotiveFragment.instance;
                    if (fragment != null && fragment.ready && fragment.state.hasData) {
                        fragment.binding.chart.postInvalidate();
                    }
                    VoltmeterFragment voltmeter = VoltmeterFragment.instance;
                    if (voltmeter != null) {
                        voltmeter.updateReadings();
                    }
                    parent.pendingRefresh = true;
                } catch (NullPointerException ignored) {
                    parent.pendingRefresh = true;
                }
                break;
            case 1:
                parent = target;
                // A result of 0 leads to FeatureGate setup; any other result marks the purchase
                // manager ready and uploads purchases.
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MainActivity.getInstance()) != 0) {
                    PurchaseManager.getInstance().googleReady = true;
                    PurchaseManager.getInstance().uploadPurchases();
                } else {
                    parent.featureGate = new FeatureGate(parent, parent);
                }
                // This check runs regardless of the first one: a result of 0 creates
                // HuaweiBilling, and any other result enables upload through PurchaseManager.
                if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(parent) == 0) {
                    parent.huaweiBilling = new HuaweiBilling(parent);
                } else {
                    PurchaseManager.enableHuaweiUpload();
                }
                break;
            default:
                target.exitArmed = false;
                break;
        }
    }
}
