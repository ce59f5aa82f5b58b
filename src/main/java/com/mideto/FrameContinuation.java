package com.mideto;

import android.view.Choreographer;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.android.HandlerDispatcherKt;
import kotlinx.coroutines.internal.MainDispatcherLoader;
import kotlinx.coroutines.scheduling.DefaultScheduler;

/**
 * Choreographer callback that resumes a suspended coroutine on the next frame.
 */
public final class FrameContinuation implements Choreographer.FrameCallback {
    public final CancellableContinuation continuation;

    public FrameContinuation(CancellableContinuation cancellableContinuation) {
        this.continuation = cancellableContinuation;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        // These reads only touch the dispatcher holders; only the main dispatcher is used below.
        int handlerDispatcherValue = HandlerDispatcherKt.a;
        DefaultScheduler defaultScheduler = Dispatchers.a;
        MainCoroutineDispatcher mainDispatcher = MainDispatcherLoader.a;
        // Resumes the continuation on the main dispatcher with the frame time.
        continuation.j(mainDispatcher, Long.valueOf(frameTimeNanos));
    }
}
