/*
 * Reacts to USB device-detached broadcasts by passing code 23 to MainActivity's stateListener,
 * ignoring any broadcast while no MainActivity instance exists or it is finishing, and doing
 * nothing when the listener is null.
 */
package com.mideto.hscope;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

public class USBReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (MainActivity.getInstance() == null) return;
        if (MainActivity.getInstance().isFinishing()) return;
        if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
            if (MainActivity.getInstance().stateListener != null)
                MainActivity.getInstance().stateListener.onStateChanged(23);
        }
    }
}
