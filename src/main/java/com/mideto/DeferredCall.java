package com.mideto;

import com.google.zxing.client.android.AmbientLightManager;
import com.journeyapps.barcodescanner.camera.CameraInstance;

public final class DeferredCall implements Runnable {

    public final int kind;
    public final Object target;
    public final boolean enabled;

    /**
     * Kind 0 treats the target as an AmbientLightManager; any other kind treats it as a
     * CameraInstance. A wrong pairing throws ClassCastException when run.
     */
    public DeferredCall(int i, Object channelFilter, boolean enable) {
        this.kind = i;
        this.target = channelFilter;
        this.enabled = enable;
    }

    @Override
    public final void run() {
        Object channelFilter = this.target;
        switch (kind) {
            case 0: {
                ((AmbientLightManager) channelFilter).a.c(this.enabled);
                break;
            }
            default: {
                ((CameraInstance) channelFilter).c.c(this.enabled);
                break;
            }
        }
    }
}
