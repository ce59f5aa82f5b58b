/*
 * Extends AcquisitionBase, passing maxIterations to its constructor; the process override does no
 * work.
 */
package com.mideto;

public class ZeroCalibration extends AcquisitionBase {

    public ZeroCalibration(int maxIterations) {
        super(maxIterations);
    }

    @Override
    public final void process() {
    }

    @Override
    public final boolean isReady() {
        throw new UnsupportedOperationException("Method not decompiled: com.micsig.tbook.scope.Calibrate.ZeroCalibrateExt.onCalibrate():boolean");
    }
}
