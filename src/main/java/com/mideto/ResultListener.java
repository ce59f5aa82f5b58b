/*
 * Small callback object whose behaviour depends on mode. accept forwards any non-negative index to
 * MainActivity.notifyIndexChanged and ignores negative ones, taking the same path in mode 2 as in
 * every other mode. Frame callbacks do nothing, and toString returns "NULL" only in mode 5.
 */
package com.mideto;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.mideto.hscope.MainActivity;

public final class ResultListener implements AcknowledgePurchaseResponseListener, IntCallback, ByteFrameListener, EmptyMarker {
    public final int mode;

    public ResultListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void accept(int index) {
        switch (this.mode) {
            case 2:
                if(index >= 0) {
                    MainActivity.getInstance();
                    MainActivity.notifyIndexChanged(index);
                }
                break;
            default:
                if(index >= 0) {
                    MainActivity.getInstance();
                    MainActivity.notifyIndexChanged(index);
                }
                break;
        }
    }

    @Override
    public void onFrame(byte type, byte[] data, int length) {
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
        result.getClass();
    }

    @Override
    public String toString() {
        switch (this.mode) {
            case 5:
                return "NULL";
            default:
                return super.toString();
        }
    }
}
