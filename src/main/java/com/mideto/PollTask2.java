/*
 * A one-shot timer task. When a callback is set and the app is not shutting down, it marks the
 * HuaweiBilling target available and enables Huawei upload.
 */
package com.mideto;

import com.mideto.hscope.App;

import java.util.TimerTask;

public final class PollTask2 extends TimerTask {
    public final HuaweiBilling.TimerHolder holder;

    public PollTask2(HuaweiBilling.TimerHolder h) {
        super();
        this.holder = h;
    }

    @Override
    public final void run() {
        if (this.holder.callback != null) {
            HuaweiBilling billing = (HuaweiBilling) this.holder.callback.target;
            if (!App.isShutdown()) {
                billing.available = true;
                PurchaseManager.enableHuaweiUpload();
            }
        }
        // Cancelled on every run, so scheduling it at a fixed rate still runs it only once.
        this.cancel();
    }
}
