/*
 * Runnable for an accelerometer device. Mode 0 applies the range given by attempt. Any other mode
 * sends a newline command, reads the state back through a DataForwarder, and shows a reconnect
 * toast.
 */
package com.mideto;

import com.mideto.hscope.App;
import com.mideto.hscope.R;

public final class DeviceReconnectTask implements Runnable {
   public final int mode;
   public final HsAccelDevice device;
   public final int attempt;

   public DeviceReconnectTask(HsAccelDevice device, int attempt, int mode) {
      this.mode = mode;
      this.device = device;
      this.attempt = attempt;
   }

   @Override
   public final void run() {
      switch (this.mode){
         case 0:
            HsAccelDevice.applyRange(this.device, this.attempt);
            return;
         default:
            HsAccelDevice device = this.device;
            int attempt = this.attempt;
            device.connection.sendCommand('\n', 0, 512, null);
            device.connection.readState(new DataForwarder(device, 0));
            // From the third attempt on, the toast is no longer shown.
            if (attempt < 3) {
               App.showToastResource(R.string.reconnect_device);
            }
            return;
      }

   }
}
