/*
 * Choreographer frame callback that hands the frame time, in nanoseconds, to a suspended
 * coroutine, so the coroutine continues once the next frame arrives.
 */
package com.mideto;

import android.view.Choreographer;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;

public final class FrameContinuation implements Choreographer.FrameCallback {
    public final CancellableContinuation continuation;

    public FrameContinuation(CancellableContinuation cancellableContinuation) {
        this.continuation = cancellableContinuation;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        // resumeUndispatched resumes in place, without a dispatch round trip, when the coroutine's
        // dispatcher is this main dispatcher, so it runs directly inside doFrame.
        MainCoroutineDispatcher mainDispatcher = Dispatchers.getMain();
        // Resumes the continuation on the main dispatcher with the frame time.
        continuation.resumeUndispatched(mainDispatcher, Long.valueOf(frameTimeNanos));
    }
}
