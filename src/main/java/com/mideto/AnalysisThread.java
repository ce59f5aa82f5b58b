/*
 * Runs one of three jobs against a shared ChartAxes owner, picked by mode. Mode 0 is a long-lived
 * loop: it blocks on owner.lock until the owner is ready, measures the phase between samplesA and
 * samplesB from their rising zero crossings, stores it in owner.accumulator, asks the range
 * listener's owner to draw, then clears ready and waits again until running goes false. About
 * every 500 ms it starts a short mode 1 thread that estimates periodA and periodB. Any other mode
 * sleeps 100 ms and then calls tick() or idle() once.
 */
package com.mideto;

public final class AnalysisThread extends Thread {

    public final ChartAxes owner;
    public final int mode;

    /**
     * Returns once owner.ready is set or owner.running is cleared; both are rechecked after every
     * wakeup, and an interrupt is only printed before waiting resumes.
     */
    public void awaitSignal() {
        synchronized (this.owner.lock) {
            while (!this.owner.ready && this.owner.running) {
                try {
                    this.owner.lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public AnalysisThread(ChartAxes owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                setPriority(10);
                awaitSignal();
                while (this.owner.running) {
                    owner.timeA = System.currentTimeMillis();
                    final float[] xs = owner.samplesA;
                    final float[] ys = owner.samplesB;
                    final int count = owner.validCount;
                    // First two rising zero crossings of each trace
                    int pos0 = -1, neg0 = -1, pos2n = -1, neg2n = -1;
                    for (int i = 1; i < count; i++) {
                        // A crossing needs a strictly negative sample followed by a strictly
                        // positive one, so a step that lands exactly on 0 is not counted.
                        if ((xs[i - 1]) < 0f && xs[i] > 0f) {
                            if (pos0 < 0) pos0 = i;
                            else if (pos2n < 0) pos2n = i;
                        }
                        if ((ys[i - 1]) < 0f && ys[i] > 0f) {
                            if (neg0 < 0) neg0 = i;
                            else if (neg2n < 0) neg2n = i;
                        }
                        if (pos2n > 0 && neg2n > 0) break;
                    }
                    int period = pos2n - pos0;
                    // Phase is the signed shorter distance from a samplesA crossing to the nearest
                    // samplesB crossing. Example: pos0=10, pos2n=110 and neg0=35 give period 100
                    // and phase +25 (25 < 75), so accumulator is 25*360/100 = 90 degrees; neg0=80
                    // instead gives -30, or -108 degrees.
                    int phase = neg0 > pos0
                            ? ((neg0 - pos0) < (pos2n - neg0) ? +(neg0 - pos0) : -(pos2n - neg0))
                            : ((pos0 - neg0) < (neg2n - pos0) ? -(pos0 - neg0) : +(neg2n - pos0));
                    owner.accumulator = ((phase) * 360d / period);
                    // In dual-channel mode the angle is clamped to -90..90 degrees, so -108
                    // becomes -90.
                    if (owner.dualChannel) {
                        if (owner.accumulator > 90) owner.accumulator = 90d;
                        if (owner.accumulator < -90) owner.accumulator = -90d;
                    }
                    // timeB moves only when a period thread is started, so at most one mode 1
                    // thread begins per 500 ms of loop time.
                    if ((owner.timeA - owner.timeB) > 500) {
                        new AnalysisThread(owner, 1).start();
                        owner.timeB = owner.timeA;
                    }
                    if (null != owner.rangeListener) owner.rangeListener.owner.drawFrame();
                    // ready is cleared after drawing so the next awaitSignal blocks until the
                    // owner marks new data ready.
                    owner.ready = false;
                    owner.timeC = owner.timeA;
                    try {
                        sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    awaitSignal();
                }
                break;

            case 1:
                // Dual-channel mode passes the live shared arrays to the zero-crossing helper;
                // otherwise validCount samples of each trace are copied while holding owner.lock,
                // so the frequency estimate works on a snapshot that later writes to the shared
                // arrays cannot change.
                if(this.owner.dualChannel) {
                    this.owner.periodA = (int) ZeroCrossing.zeroCrossingPeriod(this.owner.samplesA, this.owner.validCount, this.owner.scale);
                    this.owner.periodB = (int) ZeroCrossing.zeroCrossingPeriod(this.owner.samplesB, this.owner.validCount, this.owner.scale);
                } else {
                    final int n;
                    float[] xData;
                    float[] yData;

                    synchronized (this.owner.lock) {
                        n = this.owner.validCount;
                        xData = new float[n];
                        yData = new float[n];
                        System.arraycopy(this.owner.samplesB, 0, yData, 0, n);
                        System.arraycopy(this.owner.samplesA, 0, xData, 0, n);
                    }

                    this.owner.periodA = (int) FftUtil.estimateFrequency(xData, n, this.owner.scale);
                    this.owner.periodB = (int) FftUtil.estimateFrequency(yData, n, this.owner.scale);
                }
                break;

            default:
                // Runs once and ends; the 100 ms sleep comes before the check, so paused and
                // stopping are read as they stand 100 ms after start().
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!this.owner.paused && !this.owner.device.isStopping()) {
                    this.owner.tick();
                } else {
                    this.owner.idle();
                }
                break;
        }
    }
}
