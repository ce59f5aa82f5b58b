/*
 * Runnable that performs one board step chosen by mode. Mode 0 hands the PCM buffer to the
 * calibration sampler, and mode 1 processes the buffer. Modes 2 and 3 send a control or config
 * request and then enqueue either deferredTask or pollTask on the board's task queue. Any other
 * mode sends a single control request.
 */
package com.mideto;

public final class DeviceCommandTask implements Runnable {
   public final BoardController owner;
   public final int mode;

   public DeviceCommandTask(BoardController owner, int mode) {
      this.mode = mode;
      this.owner = owner;
   }

   @Override
   public final void run() {
      switch (this.mode){
         case 0: {
            UsbSampler sampler = this.owner.listener.calibration;
            BoardController board = this.owner;
            sampler.processFrame(board, board.pcmBuffer, this.owner.blockSize);
            return;
         }
         case 1:
            this.owner.processBuffer();
            return;
         case 2: {
            BoardController board = this.owner;
            board.listener.sendControl(128, 51, 0, 0);
            // rate is the frequency of the range currently selected by rangeIndex.
            double rate = board.getRanges()[board.rangeIndex].frequency;
            TaskScheduler scheduler = board.taskQueue;
            // High sample rates use the deferred task
            if (rate > 500000.0D) {
               scheduler.enqueue(board.deferredTask);
            } else {
               scheduler.enqueue(board.pollTask);
            }
            return;
         }
         case 3: {
            BoardController board = this.owner;
            // The first scratch byte is cleared before writeConfig, so a stale value cannot pass
            // the check below.
            board.scratchBytes[0] = 0;
            board.listener.writeConfig(board.scratchBytes);
            // Without the expected reply byte, the task waits 20 ms. It requeues deferredTask only
            // if the listener reports it is stopping; otherwise nothing more is queued.
            if (board.scratchBytes[0] != 33) {
               try {
                  Thread.sleep(20L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }

               if (board.listener.isStopping()) {
                  board.taskQueue.enqueue(board.deferredTask);
               }
            } else {
               board.taskQueue.enqueue(board.pollTask);
            }
            return;
         }
         default: {
            ScopeController5 controller = this.owner.listener;
            ChannelRange[] scales = ChannelTable.highFreqScales;
            controller.sendControl(64, 233, 0, 0);
            return;
         }
      }

   }
}
