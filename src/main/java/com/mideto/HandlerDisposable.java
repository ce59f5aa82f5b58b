package com.mideto;

import android.os.Handler;

import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.android.HandlerContext;

/**
 * Removes the posted runnable from the handler's queue when disposed.
 */
public final class HandlerDisposable implements DisposableHandle {
    public final HandlerContext handler;
    public final Runnable task;

    public HandlerDisposable(HandlerContext handler, Runnable runnable) {
       this.handler = handler;
       this.task = runnable;
    }

   @Override
   public final void dispose() {
      Handler h = handler.handler;
      Runnable r = task;
      h.removeCallbacks(r);
   }
}
