/*
 * Three-argument function that, when invoked, passes its stored element and the coroutine context
 * from the third argument to the stored handler through kotlinx's callUndeliveredElement. It
 * ignores the cause and value, and returns Unit.
 */
package com.mideto;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import kotlinx.coroutines.internal.OnUndeliveredElementKt;

// Hands an element that could not be delivered to the channel's handler
public final class UndeliveredElementHandler implements Function3 {
    public final Function1 onUndelivered;
    public final Object element;

    public UndeliveredElementHandler(Object element, Function1 onUndelivered) {
        this.onUndelivered = onUndelivered;
        this.element = element;
    }

    @Override
    public final Object invoke(Object cause, Object value, Object context) {
        // Cause must be a Throwable or null, since it is cast before the handler runs.
        Throwable th = (Throwable) cause;
        CoroutineContext coroutineContext = (CoroutineContext) context;
        OnUndeliveredElementKt.callUndeliveredElement(this.onUndelivered, this.element, coroutineContext);
        return Unit.INSTANCE;
    }
}
