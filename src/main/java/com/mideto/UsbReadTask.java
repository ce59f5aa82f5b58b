/*
 * Runnable that carries out one of three USB-scope actions on a ScopeRenderer, chosen by mode.
 * Mode 0 calls canStart when high resolution is enabled. Otherwise, while the listener is
 * stopping, mode 0 runs a full bulk capture: it sends a control request and reads blocks into the
 * sampler's queue until enough bytes arrive. It then converts the ready blocks into channel 0
 * samples, computes stats and re-enqueues the renderer's tasks. Mode 1 sends command 227 with 1,
 * and any other mode sends it with 0.
 */
package com.mideto;

public final class UsbReadTask implements Runnable {
   public final int mode;
   public final ScopeRenderer owner;

   public UsbReadTask(ScopeRenderer owner, int mode) {
      this.mode = mode;
      this.owner = owner;
   }

   @Override
   public final void run() {
      switch(this.mode) {
         case 0:
            if (owner.highResEnabled) owner.canStart();
            else {
               if (owner.listener.isStopping()) {
                  // Raises the calling thread to priority -20, the highest Android value, before
                  // the timed reads.
                  android.os.Process.setThreadPriority(-20);
                  UsbSampler sampler = owner.listener.calibration;
                  // The target byte count is bufferSize samples, two bytes per reading, times
                  // channel readings per sample. For example, bufferSize 1000 and channel 4 give
                  // 8000 bytes.
                  int m = sampler.bufferSize * 2 * sampler.channel;
                  byte[] buf = new byte[]{1};
                  sampler.connection.controlTransfer(64, 227, 0, 0, buf, 0, 1, 10);
                  // The first 1024-byte read lands in a throwaway array before the queued reads
                  // begin.
                  sampler.lastCount = sampler.connection.bulkTransfer(sampler.endpoint, new byte[1024], 1024, 500);
                  int outBlock = 0;
                  boolean aborted = false;
                  while(outBlock < m) {
                     sampler.transferBuffer = sampler.queue.acquireFree();
                     sampler.lastCount = sampler.connection.bulkTransfer(sampler.endpoint, sampler.transferBuffer, 0, 16384, 500);
                     sampler.queue.markReady();
                     int count = sampler.lastCount;
                     outBlock += count;
                     // A count of -1 means the bulk transfer failed, so acquisition stops and
                     // decoding is skipped.
                     if (count == -1) {
                        sampler.host.stopAcquisition();
                        aborted = true;
                        break;
                     }
                  }

                  if (!aborted) {
                     sampler.host.stopAcquisition();
                     ChannelState ch0 = owner.getChannel(0);
                     owner.getChannel(1);
                     float[] f0 = owner.floatBuffers[0];
                     float[] f1 = owner.floatBuffers[1];
                     short[] s0 = owner.shortBuffers[0];
                     ch0.resetAccumulators();
                     try {
                        sampler.transferBuffer = sampler.queue.acquireReady();
                        int outIndex = 0;
                        while(sampler.transferBuffer != null) {
                           int pos = 0;
                           // Each block holds 16384 bytes, so channel 4 yields 16384 / 8 = 2048
                           // samples per block.
                           while (pos < 16384) {
                              // average the high bytes of `channel` consecutive sample pairs
                              sampler.sumX = 0.0D;
                              for(int idx = 0; idx < sampler.channel; ++idx) {
                                 // Only the second byte of each pair is used, recentred from
                                 // 0..255 to -128..127.
                                 sampler.sumX += (sampler.transferBuffer[pos + 1] & 0xFF) - 128;
                                 pos += 2;
                              }
                              // The average is stored back in sumX and passed to computeSample.
                              // For example, bytes 130, 126, 128 and 132 with channel 4 give (2 -
                              // 2 + 0 + 4) / 4 = 1.0.
                              f0[outIndex] = ch0.computeSample(sampler.sumX = sampler.sumX / sampler.channel);
                              s0[outIndex] = (short)sampler.sumX;
                              ++outIndex;
                           }

                           sampler.transferBuffer = sampler.queue.acquireReady();
                        }

                        sampler.running = false;

                        ch0.computeStats(sampler.bufferSize);
                        sampler.host.setSize(9);
                        if (SoundEngine.autoAdjustBand(owner, ch0, sampler.mode)) sampler.stop();
                     } catch (NullPointerException e) {
                        sampler.running = false;
                     }
                  }

                  if (owner.listener.isStopping())
                     synchronized(owner.lock) {
                        if (owner.getRanges()[owner.rangeIndex].frequency > 4.0E6D) {
                           owner.taskQueue.enqueue(owner.pollTask);
                           owner.taskQueue.enqueue(owner.extraTask);
                           owner.taskQueue.enqueue(owner.mainTask);
                        } else {
                           owner.taskQueue.enqueue(owner.mainTask);
                        }
                     }
               }
            }
            break;
         case 1:
            // 227 is the same request code used in the control transfer of mode 0.
            owner.listener.sendCommand(227, 1);
            break;
         default:
            owner.listener.sendCommand(227, 0);
      }
   }
}
