/*
 * Runnable that defers one SensorController change: mode 0 passes value to applyFilterChange, any
 * other mode to applyRangeChange.
 */
package com.mideto;

public final class ScopeCommandTask implements Runnable {
    public final int mode;
    public final int value;
    public final SensorController target;

    /**
     * Argument order is sensor, value, mode, unlike the field order.
     */
    public ScopeCommandTask(SensorController sensor, int value, int mode) {
        this.mode = mode;
        this.target = sensor;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                SensorController.applyFilterChange(this.target, this.value);
                return;
            default:
                SensorController.applyRangeChange(this.target, this.value);
        }
    }
}
