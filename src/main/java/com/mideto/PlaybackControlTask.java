/*
 * Runnable acting on the encoder's controller. Mode 0 stops the controller, and every other mode
 * resets its state.
 */
package com.mideto;

public final class PlaybackControlTask implements Runnable {
   public final int mode;
   public final AudioEncoder owner;

   public PlaybackControlTask(AudioEncoder owner, int mode) {
      this.mode = mode;
      this.owner = owner;
   }

   @Override
   public final void run() {
      switch (this.mode){
         case 0:
            this.owner.controller.stop();
            return;
         default:
            this.owner.controller.resetState();
            return;
      }
   }
}
