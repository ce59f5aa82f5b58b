/*
 * Keeps an index into a descending table of 28 scale steps and moves it into a permitted range
 * each time updateScale runs. When the index has to move, it is set to the nearer bound and event
 * 'C' is posted unless analog channel 0 reports status 4.
 */
package com.mideto;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class VoltageScale2 implements Observer {
 
    public final ScopeController settings;
    public int scaleIndex;
	/**
	 * The steps fall from 1e9 to 1 in a 1-2-5 sequence, 28 entries in all, so a larger index means
	 * a smaller step.
	 */
	public final double[] voltageSteps = new double[] { 1000000000.0D, 500000000.0D, 2.0E8D,
            1.0E8D, 5.0E7D, 2.0E7D, 1.0E7D, 5000000.0D, 2000000.0D, 1000000.0D, 500000.0D, 200000.0D, 100000.0D,
            50000.0D, 20000.0D, 10000.0D, 5000.0D, 2000.0D, 1000.0D, 500.0D, 200.0D, 100.0D, 50.0D, 20.0D, 10.0D,
            5.0D, 2.0D, 1.0D };

    public VoltageScale2(ScopeController settings) {
        ArrayList list = new ArrayList();
        this.settings = settings;
        list.clear();

        for(int i = 0; i <= 27; ++i) {
            list.add(voltageSteps[i]);
        }

        // 28 / 2 starts the index at 14, the 20000 step.
        this.scaleIndex = this.voltageSteps.length / 2;
    }

    public final void updateScale() {
        double span = 0.0D * this.settings.scale;
        double target = span / 2.0D / (double)10;
        double minimum = span / 0;
        if (target < minimum) {
            target = minimum;
        }

        // Scans from the largest step and stops at the first step that target exceeds by more than
        // 0.1%. For a target of 300 the scan passes 500 and stops at 200, index 20.
        int lower = 0;
        while (lower < voltageSteps.length) {
            double step = voltageSteps[lower];
            if (target > step / 1000.0D + step) {
                break;
            }
            lower++;
        }

        // Backs up one place to the last step still at least the target, so 300 gives lower 19,
        // the 500 step. If no step stops the scan, this gives 27.
        lower = lower == 0 ? 0 : lower - 1;

        int upper;
        // Scans from the smallest step upward and stops at the first step more than 0.1% above
        // minimum; below, upper then moves one place toward the smaller steps unless it is already
        // the last.
        for (upper = voltageSteps.length - 1; upper >= 0; upper--) {
            double step = voltageSteps[upper];
            if (minimum < step - step / 1000.0D) {
                break;
            }
        }

        if (upper != voltageSteps.length - 1) {
            upper++;
        }

        // An index inside the range from lower to upper is kept. One above upper is set to upper,
        // and one below lower is set to lower.
        int current = this.scaleIndex;
        if (current >= lower) {
            if (current <= upper) {
                return;
            }

            lower = upper;
        }

        this.scaleIndex = lower;
        // Status 4 on analog channel 0 suppresses the event, but the index has already changed.
        if (ChannelManager.getAnalogChannel(0).getStatus() == 4) {
            return;
        }
        EventBus.postEvent('C');

    }

    @Override
    public final void update(Observable observable, Object arg) {
        if (ChannelManager.getMathChannel().enabled && this.settings.mode2 == 1) {
            ((EventBase)arg).getClass();
        }

    }
}
