/*
 * Acquisition subclass for one channel whose process step does nothing and whose isReady throws
 * UnsupportedOperationException on every call.
 */
package com.mideto;

public class ZeroCalibrate extends AcquisitionBase {
    public ZeroCalibrate(int ch) { super(ch); }
    @Override
    public final void process() { }
    @Override
    public final boolean isReady() {
        throw new UnsupportedOperationException("Method not decompiled: com.micsig.tbook.scope.Calibrate.ZeroCalibrate.onCalibrate():boolean");
    }
}
