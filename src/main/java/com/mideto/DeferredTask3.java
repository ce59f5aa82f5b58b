/*
 * Runs one deferred change on a ChannelController2. Mode 0 applies a channel gain, and any other
 * mode changes a channel's band while acquisition is paused and restarted. For a band change, the
 * running state is noted first so that acquisition can be stopped again afterwards if it was not
 * running.
 */
package com.mideto;

public final class DeferredTask3 implements Runnable {
    public final ChannelController2 owner;
    public final int firstArg;
    public final int secondArg;
    public final int mode;

    public DeferredTask3(ChannelController2 owner, int firstArg, int secondArg, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void run() {
        switch (mode) {
            // Only mode 0 is special; every other mode value, not only 1, takes the band path.
            case 0: ChannelController2.applyChannelSetting(owner, firstArg, secondArg); break;
            default: {
                final ChannelController2 receiver = owner;
                int channelId = firstArg, band = secondArg;
                boolean wasAcquiring = receiver.listener.isAcquiring();
                // isAcquiring only says a device is connected; state 7 (isStopping) is running.
                boolean wasRunning = receiver.listener.isStopping();
                // When band value 10 is zero, acquisition is stopped outright; otherwise the
                // controller is released, but only if the listener reports acquiring.
                if (receiver.getBandValue(10) == 0D)
                    receiver.listener.stopAcquisition();
                else if (wasAcquiring)
                    receiver.release();
                // The band is applied while acquisition is halted, and process then sends the new
                // channel state to the handler before the restart.
                receiver.applyBand(channelId, band, true);
                receiver.protocol.process(receiver.channels, receiver.getCurrentRange());
                receiver.listener.startAcquisition();
                // pollTask is put back on the queue only when the controller's notifyEnabled flag
                // is set.
                if (receiver.notifyEnabled) receiver.taskQueue.schedule(receiver.pollTask);
                // If acquisition was not running before, it is stopped again after the restart.
                if (!wasRunning) {
                    receiver.listener.stopAcquisition();
                }
                break;
            }
        }
    }

}
