// Stand-in for part of the WIT BLE sensor SDK (com.wit.witsdk), which cannot be had; written from its callers.
package com.wit.witsdk.modular.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** Calls the handler's public method named by the intent extra "method" with the intent's extras. */
public class InvokeMethodBroadcastReceiver extends BroadcastReceiver {
    public final Object handler;

    public InvokeMethodBroadcastReceiver(Object handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String method = intent.getStringExtra("method");
        if (method == null || handler == null) return;
        try {
            handler.getClass().getMethod(method, Bundle.class).invoke(handler, intent.getExtras());
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }
}
