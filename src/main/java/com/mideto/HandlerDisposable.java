/*
 * Lets a coroutine disposable handle cancel a Runnable posted to an Android Handler: dispose
 * removes any pending posts of that runnable.
 */
package com.mideto;

import android.os.Handler;

import kotlinx.coroutines.DisposableHandle;

public final class HandlerDisposable implements DisposableHandle {
    public final Handler handler;
    public final Runnable task;

    public HandlerDisposable(Handler handler, Runnable runnable) {
       this.handler = handler;
       this.task = runnable;
    }

   @Override
   public final void dispose() {
      Handler h = handler;
      Runnable r = task;
      h.removeCallbacks(r);
   }
}
