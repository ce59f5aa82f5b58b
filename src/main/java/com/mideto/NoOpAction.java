/*
 * An RxJava Action whose run does nothing.
 */
package com.mideto;

import io.reactivex.functions.Action;

public final class NoOpAction implements Action {
    @Override
    public final void run() {
    }
}
