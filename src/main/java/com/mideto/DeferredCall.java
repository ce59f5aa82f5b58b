package com.mideto;

import com.journeyapps.barcodescanner.camera.CameraManager;
import com.journeyapps.barcodescanner.camera.CameraInstance;

public final class DeferredCall implements Runnable {

    public final int kind;
    public final Object target;
    public final boolean enabled;

    /**
     * Kind 0 treats the target as a CameraManager (the ambient light torch switch); any other kind
     * treats it as a CameraInstance. A wrong pairing throws ClassCastException when run.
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
                ((CameraManager) channelFilter).setTorch(this.enabled);
                break;
            }
            default: {
                ((CameraInstance) channelFilter).setTorch(this.enabled);
                break;
            }
        }
    }
}
