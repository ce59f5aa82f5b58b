/*
 * Adapts a stored target to the platform back-gesture callback, running it as a Kotlin function or
 * a Runnable depending on the kind given at construction.
 */
package com.mideto;

import android.window.OnBackInvokedCallback;

import kotlin.jvm.functions.Function0;

public final class BackCallback implements OnBackInvokedCallback {
    public final int kind;
    public final Object target;

    public BackCallback(Object obj, int type) {
        this.kind = type;
        this.target = obj;
    }

    @Override // android.window.OnBackInvokedCallback
    public final void onBackInvoked() {
        // Kind 0 casts the target to Function0, and any other kind casts it to Runnable, so a
        // target of the wrong type throws ClassCastException when back is invoked.
        switch (kind) {
            case 0:
                ((Function0)target).invoke();
                break;
            default:
                ((Runnable)target).run();
                break;
        }
    }
}
