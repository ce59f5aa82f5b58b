/*
 * Counts ticks while running. start runs the tick runnable once straight away. stop removes any
 * pending posts of it from the main-thread handler and resets the retry counter.
 */
package com.mideto;

import android.os.Handler;
import android.os.Looper;

public class CountdownTimer implements Startable {
   public final AxisChangeListener tickRunnable = new AxisChangeListener(this, 4);
   public volatile Handler handler = new Handler(Looper.getMainLooper());
   public volatile int tickCount = 0;
   public volatile int retryCount = 0;
   public volatile boolean running = false;

   public final void countTick() {
      // Ticks that arrive while stopped are ignored.
      if (running) {
         ++tickCount;
      }

   }

   public final void start() {
      // A repeated start call does not run the tick runnable a second time.
      if (!running) {
         running = true;
         tickRunnable.run();
      }

   }

   public final void stop() {
      if (running) {
         running = false;
         retryCount = 0;
         handler.removeCallbacks(tickRunnable);
      }

   }
}
