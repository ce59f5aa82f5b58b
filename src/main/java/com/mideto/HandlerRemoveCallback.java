/*
 * Kotlin function object that, when invoked, removes every pending post of its runnable from its
 * handler, ignores the argument and returns Unit.
 */
package com.mideto;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import android.os.Handler;

public final class HandlerRemoveCallback implements Function1 {
    public final Handler context;
    public final Runnable callback;

    public HandlerRemoveCallback(Handler handlerContext, Runnable runnable) {
        this.context = handlerContext;
        this.callback = runnable;
    }

    @Override
    public final Object invoke(Object obj) {
        this.context.removeCallbacks(this.callback);
        return Unit.INSTANCE;
    }
}
