/*
 * Broadcast receiver for the app's USB permission action; the constructor registers it with an
 * activity and caches the UsbManager. When a permission result arrives, it starts polling on the
 * UsbScopeDevice held by pendingCallback, whether permission was granted or denied.
 */
package com.mideto;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.mideto.hscope.App;
import com.mideto.hscope.R;

public class UsbPermissionReceiver extends BroadcastReceiver {
    public static final int REQUEST_NONE;
    public volatile UsbManager usbManager = null;
    public volatile boolean registered = false;
    public volatile CallbackAdapter2 pendingCallback = null;

    /**
     * Registers this receiver for the USB permission action and records that in registered; from
     * API 26 it passes RECEIVER_NOT_EXPORTED, so only broadcasts from this app are delivered.
     */
    public UsbPermissionReceiver(Activity activity) {
        if (!registered) {
            if (Build.VERSION.SDK_INT >= 26) {
                activity.registerReceiver(this, new IntentFilter("com.mideto.hscope.USB_PERMISSION"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(this, new IntentFilter("com.mideto.hscope.USB_PERMISSION"));
            }
            registered = true;
        }
        if (usbManager == null) {
            usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        }
    }

    static {
        REQUEST_NONE = 0;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Broadcasts are ignored after App shutdown and for any other action.
        if (App.isShutdown()) return;
        if (!intent.getAction().equals("com.mideto.hscope.USB_PERMISSION")) return;
        synchronized (this) {
            // "permission" is the UsbManager granted-permission extra; if it is absent, the
            // request is treated as denied.
            if (intent.getBooleanExtra("permission", false)) {
                if (pendingCallback != null) {
                    // pendingCallback.target has to be a UsbScopeDevice, otherwise the cast throws
                    // ClassCastException.
                    UsbScopeDevice device = (UsbScopeDevice) pendingCallback.target;
                    device.startPolling();
                }
            } else {
                // A denial only adds a toast; polling still starts below.
                App.showToastResource(R.string.text_denied);
                if (pendingCallback != null) {
                    UsbScopeDevice device = (UsbScopeDevice) pendingCallback.target;
                    device.startPolling();
                }
            }
        }
    }
}
