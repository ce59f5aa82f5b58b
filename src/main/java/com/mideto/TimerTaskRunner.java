/*
 * A TimerTask whose behavior is chosen by mode. Mode 0 ends a cursor drag once a second has passed
 * since touch release, notifies the view's listeners with code 2 and cancels the hold timer. Modes
 * other than 0 and 1 do the same for a measurement graph after two seconds, or at once when no
 * touch time is set. Mode 1 dims a crash-screen label for a random 30 to 179 ms and then
 * reschedules itself on the same Timer after a random delay under 1.5 s, so it repeats until the
 * binding becomes null.
 */
package com.mideto;

import com.mideto.hscope.CrashActivity;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public final class TimerTaskRunner extends TimerTask {

    public final int mode;
    public final Object owner;
    public final Object context;

    /**
     * Runs mode 1, keeping the Timer as owner for rescheduling and the Random as context.
     */
    public TimerTaskRunner(Timer timer, Random random) {
        this.mode = 1;
        this.owner = timer;
        this.context = random;
    }

    /**
     * The first argument becomes context and the second owner; for mode 0 the context must be a
     * ScopeCursorView, and for any mode other than 0 and 1 a MeasureGraph, or the casts in run()
     * throw.
     */
    public TimerTaskRunner(Object mutex, ScopeView overlay, int mode) {
        this.mode = mode;
        this.context = mutex;
        this.owner = overlay;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                if (System.currentTimeMillis() - ((ScopeCursorView) context).touchReleaseTime > 1000L) {
                    ((ScopeCursorView) context).dragActive = false;
                    ((ScopeView) owner).notifyListeners(2);
                    if (((ScopeCursorView) context).holdTimer != null) {
                        ((ScopeCursorView) context).holdTimer.cancel();
                        ((ScopeCursorView) context).holdTimer = null;
                    }
                }
                break;

            case 1:
                TwoLabelBinding b = CrashActivity.binding;
                if (b == null) {
                    return;
                }
                // The lock on the binding is held across the sleep, so other code synchronizing on
                // it waits until the flicker ends.
                synchronized(b) {
                    b.secondLabel.setAlpha( 0.6f);
                    try {
                        Thread.sleep(30 + ((Random) context).nextInt(150));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // After full opacity is restored, the next flicker is scheduled as a fresh
                    // task, because a TimerTask instance can be scheduled only once.
                    b.secondLabel.setAlpha(1f);
                }
                ((Timer) owner).schedule(new TimerTaskRunner((Timer) owner, (Random) context), ((Random) context).nextInt(1500));
                break;
            default:
                // A touchDownTime of zero counts as expired as well.
                if (System.currentTimeMillis() - ((MeasureGraph) context).touchDownTime > 2000L
                        || ((MeasureGraph) context).touchDownTime == 0) {
                    ((MeasureGraph) context).editing = false;
                    ((ScopeView) owner).notifyListeners(2);
                    if (((MeasureGraph) context).holdTimer != null) {
                        ((MeasureGraph) context).holdTimer.cancel();
                        ((MeasureGraph) context).holdTimer = null;
                    }
                }
        }
    }
}
