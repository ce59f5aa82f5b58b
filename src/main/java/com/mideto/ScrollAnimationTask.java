/*
 * Timer step for a fling on the x axis. Each run sets xMin to outer.flingVelocity minus rate times
 * the milliseconds since flingStartTime, keeping the viewport's width. When the viewport passes a
 * data bound, it is pinned to that bound and the timer stops.
 */
package com.mideto;

import java.util.TimerTask;

public final class ScrollAnimationTask extends TimerTask {

    public final FlingTimer outer;
    public final double rate;

    public ScrollAnimationTask(FlingTimer outer, double rate) {
        this.outer = outer;
        this.rate = rate;
    }

    @Override
    public final void run() {

        float n2 = (System.currentTimeMillis() - outer.flingStartTime);
        double newPos = outer.flingVelocity - rate * n2;
        outer.listener.viewport.xMax = outer.listener.viewport.getXSpan() + newPos;
        outer.listener.viewport.xMin = newPos;
        // Overrunning the right bound shifts the window back, keeping its span. For example, with
        // span 10 and dataBounds.xMax 100, a newPos of 95 ends as 90 to 100.
        if (outer.listener.viewport.xMax > outer.listener.dataBounds.xMax) {
            outer.listener.viewport.xMin = outer.listener.dataBounds.xMax - outer.listener.viewport.getXSpan();
            outer.listener.viewport.xMax = outer.listener.dataBounds.xMax;
            outer.stopTimer();
        }
        // A window before the left bound is pinned with its left edge at dataBounds.xMin.
        if (outer.listener.viewport.xMin < outer.listener.dataBounds.xMin) {
            outer.listener.viewport.xMax = outer.listener.viewport.getXSpan() + outer.listener.dataBounds.xMin;
            outer.listener.viewport.xMin = outer.listener.dataBounds.xMin;
            outer.stopTimer();
        }
    }

}
