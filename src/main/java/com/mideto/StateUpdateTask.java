/*
 * Runnable that applies one channel setting to a SensorController when it runs. Mode 0 takes the
 * band path and any other mode takes the channel-gain path. Both paths recompute the owner's flags
 * or range, and set stopPending while the listener reports it is stopping.
 */
package com.mideto;

public final class StateUpdateTask implements Runnable {
   public final int mode;
   public final SensorController owner;
   public final int channel;
   public final int value;

   public StateUpdateTask(SensorController owner, int channel, int value, int mode) {
      this.mode = mode;
      this.owner = owner;
      this.channel = channel;
      this.value = value;
   }

   @Override
   public final void run() {
      switch(this.mode) {
         case 0:
            // Setting channel 1 to any value other than 2 ends a running slot table and resets its
            // mode to 0.
            if (this.channel == 1 && this.value != 2 && this.owner.slotTable.running) {
               this.owner.slotTable.mode = 0;
               this.owner.slotTable.running = false;
            }

            this.owner.applyBand(this.channel, this.value, true);
            // If the current range is 2.5E8 and band value 10 reads 2, the range index steps down
            // by one.
            if (this.owner.getCurrentRange().frequency == 2.5E8D && this.owner.getBandValue(10) == 2.0D) {
               this.owner.setRange(this.owner.rangeIndex - 1);
            }

            // Channel 0 reapplies the current range index, while other channels only recompute
            // flags.
            if (this.channel == 0) {
               this.owner.setRange(this.owner.rangeIndex);
            } else {
               this.owner.updateFlags();
            }

            if (this.owner.listener.isStopping()) {
               this.owner.stopPending = true;
            }
            break;
         default:
            SensorController.applyChannelGain(this.owner, this.channel, this.value);
            this.owner.updateFlags();
            if (this.owner.listener.isStopping()) {
               this.owner.stopPending = true;
            }
      }
   }
}
