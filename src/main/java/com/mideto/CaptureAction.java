/*
 * Runnable tied to a barcode CaptureManager. Mode 0 calls finish() on the manager's a field. Any
 * other mode sets result code 0 on that field with a SCAN intent whose TIMEOUT extra is true, then
 * calls the manager's a() method.
 */
package com.mideto;

import android.content.Intent;

import com.journeyapps.barcodescanner.CaptureManager;

public final class CaptureAction
        implements Runnable
{
    public final int mode;
    public final CaptureManager manager;
    public CaptureAction(CaptureManager manager, int i) {
        this.mode = i;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                manager.a.finish();
                break;
            default:
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.putExtra("TIMEOUT", true);
                CaptureManager captureManager = manager;
                captureManager.a.setResult(0, intent);
                captureManager.a();
        }

    }
}
