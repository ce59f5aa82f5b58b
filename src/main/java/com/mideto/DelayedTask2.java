/*
 * Deferred controller action with two forms. Kind 0 applies a channel offset from arg1 and arg2.
 * Any other kind reapplies the band, reconfigures the ranges and re-sends the channel commands
 * built from the two control selections, all under the controller's lock. It then reschedules the
 * main task when the listener is stopping or the trigger mode is 2.
 */
package com.mideto;

public final class DelayedTask2 implements Runnable {
    public final int kind;
    public final OscilloscopeController target;
    public final int arg1;
    public final int arg2;

    public DelayedTask2(OscilloscopeController target, int arg1, int arg2, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                OscilloscopeController.applyChannelOffset(target, arg1, arg2);
                break;
            default:
                OscilloscopeController target = this.target;
                int arg1 = this.arg1;
                int arg2 = this.arg2;
                // Holding target.lock keeps these three steps and the reschedule from interleaving
                // with other code that synchronizes on the same lock.
                synchronized (target.lock) {
                    target.applyBand(arg1, arg2, true);
                    target.configureRanges();
                    target.dataStream.verifyAll(CommandBuilder2.buildChannelCommands(target, target.controls[0].selected + 2, target.controls[1].selected + 3));
                    if (target.listener.isStopping() || TriggerController.instance.mode == 2) {
                        target.taskQueue.schedule(target.mainTask);
                    }
                }
                break;
        }
    }
}
