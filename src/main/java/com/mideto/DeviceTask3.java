/*
 * Runs one setting change on a ScopeBoard. A taskType of 0 applies channel gain with argA and
 * argB, while any other type calls applyBand with argA as the wave mode and argB as the sample
 * rate choice.
 */
package com.mideto;

public final class DeviceTask3 implements Runnable {
    public final ScopeBoard owner;
    public final int argA;
    public final int argB;
    public final int taskType;

    public DeviceTask3(ScopeBoard device, int i, int j, int i2) {
        this.taskType = i2;
        this.owner = device;
        this.argA = i;
        this.argB = j;
    }

    @Override
    public final void run() {
        int i = this.taskType;
        // When the listener reports stopping, register G and command A are written with 1 and the
        // task queue is cleared before the band change, and pollTask is scheduled after it.
        if (i != 0) {
            ScopeBoard self = this.owner;
            int waveModeChoice = this.argA;
            int sampleRateChoice = this.argB;
            if (self.listener.isStopping()) {
                RegisterWriter cc = self.registerWriter;
                cc.writeRegister(CommandTable.commandG, 1);
                CommandSender writer = cc.writer;
                CommandSpec holder = CommandTable.commandA;
                writer.write(holder.addrA, holder.addrB, 1, null);
                self.taskQueue.clear();
            }
            self.applyBand(waveModeChoice, sampleRateChoice, true);
            if (self.listener.isStopping()) {
                self.taskQueue.schedule(self.pollTask);
            }
            return;
        }
        ScopeBoard.applyChannelGain(this.owner, this.argA, this.argB);
    }
}
