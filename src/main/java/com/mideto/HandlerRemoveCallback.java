package com.mideto;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.android.HandlerContext;
import kotlinx.coroutines.android.HandlerContext$scheduleResumeAfterDelay$$inlined$Runnable$1;

/**
 * Cancel hook: removes the pending delayed runnable from the handler when invoked. The argument is
 * ignored.
 */
public final class HandlerRemoveCallback implements Function1 {
    public final HandlerContext context;
    public final HandlerContext$scheduleResumeAfterDelay$$inlined$Runnable$1 callback;

    public HandlerRemoveCallback(HandlerContext handlerContext, HandlerContext$scheduleResumeAfterDelay$$inlined$Runnable$1 runnable) {
        this.context = handlerContext;
        this.callback = runnable;
    }

    @Override
    public final Object invoke(Object obj) {
        this.context.handler.removeCallbacks(this.callback);
        return Unit.INSTANCE;
    }
}
