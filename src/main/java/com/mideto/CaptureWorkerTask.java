/*
 * Two-step poll loop: pollTask reads a block, and mainTask converts it through
 * AcquisitionTask3.convertFrame and schedules the next read. Both return at once if there is no
 * buffer or the session is no longer running.
 */
package com.mideto;

/** ChannelController2 capture jobs: 1 reads a sample block from the bulk endpoint, 0 converts it and polls again while acquiring. */
public final class CaptureWorkerTask implements Runnable {
    public final ChannelController2 owner;
    public final int kind;

    public CaptureWorkerTask(ChannelController2 owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ChannelController2 s = owner;
        if (s.sampleBuffer == null || !s.listener.isStopping()) return;
        if (kind == 1) {
            s.cachedIndex = s.listener.transport.readBulk(s.sampleBuffer);
            // An empty read retries the read instead of converting zero bytes.
            s.taskQueue.schedule(s.cachedIndex > 0 ? s.mainTask : s.pollTask);
        } else {
            AcquisitionTask3.convertFrame(s, s.sampleBuffer, s.cachedIndex);
            if (s.listener.isStopping()) s.taskQueue.schedule(s.pollTask);
        }
    }
}
