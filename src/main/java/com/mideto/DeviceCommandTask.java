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
            UsbSampler sampler = this.owner.controller.sampler;
            ScopeBoard board = this.owner;
            sampler.processFrame(board, board.pcmBuffer, this.owner.blockSize);
            return;
         }
         case 1:
            this.owner.processBuffer();
            return;
         case 2: {
            BoardController board = this.owner;
            board.controller.sendControl(128, 51, 0, 0);
            double rate = board.getRates()[board.rateIndex].frequency;
            TaskScheduler scheduler = board.scheduler;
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
            board.scratchBytes[0] = 0;
            board.controller.writeConfig(board.scratchBytes);
            if (board.scratchBytes[0] != 33) {
               try {
                  Thread.sleep(20L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }

               if (board.controller.isStopping()) {
                  board.scheduler.enqueue(board.deferredTask);
               }
            } else {
               board.scheduler.enqueue(board.pollTask);
            }
            return;
         }
         default: {
            UsbScopeController controller = this.owner.controller;
            ChannelRange[] scales = ChannelTable.highFreqScales;
            controller.sendControl(64, 233, 0, 0);
            return;
         }
      }

   }
}
