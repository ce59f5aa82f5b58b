/*
 * Runnable whose run always throws UnsupportedOperationException, so it performs no calculation.
 */
package com.mideto;

public final class MathCalcTask implements Runnable {
    @Override
    public final void run() {
        throw new UnsupportedOperationException("Method not decompiled: com.micsig.tbook.scope.math.MathService.MathCalc():boolean");
    }
}
