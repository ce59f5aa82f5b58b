/*
 * Runnable that sets the owner's FFT graph view to size 1800. Mode 0 and every other mode do the
 * same thing.
 */
package com.mideto;

import com.mideto.hscope.ModuleMenuListener;

public final class DeferredAlertTask implements Runnable {
   public final int mode;
   public final ModuleMenuListener owner;

   public DeferredAlertTask(ModuleMenuListener owner, int mode) {
      this.mode = mode;
      this.owner = owner;
   }

   @Override
   public final void run() {
      switch (this.mode){
         case 0:
            this.owner.views.fftGraphView.setSize(1800);
            return;
         default:
            this.owner.views.fftGraphView.setSize(1800);
            return;
      }
   }
}
