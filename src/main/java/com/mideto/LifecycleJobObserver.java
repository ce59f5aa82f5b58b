/*
 * Ties a Job and a LifecycleController to the state of a lifecycle owner. On each event, a
 * destroyed owner makes it call c(null) on the job and a() on the controller. Otherwise the
 * owner's state is compared with the controller's b: below it, the queue's a flag is set; at or
 * above it, a set flag is cleared and queue.a() is called, unless queue.b is set, which throws
 * instead.
 */
package com.mideto;

import androidx.lifecycle.DispatchQueue;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleController;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import kotlinx.coroutines.Job;

public final class LifecycleJobObserver implements LifecycleEventObserver {
    public final Job job;
    public final LifecycleController controller;

    public LifecycleJobObserver(LifecycleController controller, Job job) {
        super();
        this.controller = controller;
        this.job = job;
    }

    @Override
    public final void b(LifecycleOwner source, Lifecycle.Event event2) {
        if (source.u().c == Lifecycle.State.DESTROYED) {
            this.job.c(null);
            this.controller.a();
        } else {
            int stateOrder = source.u().c.compareTo(this.controller.b);
            DispatchQueue queue = this.controller.c;
            if (stateOrder < 0) {
                queue.a = true;
            } else {
                // Nothing to do unless the flag was set by an earlier event below the threshold,
                // so repeated events at or above it are ignored.
                if (!queue.a) {
                    return;
                }

                if (!queue.b) {
                    queue.a = false;
                    queue.a();
                } else {
                    ErrorUtils2.throwIllegalStateWithText("Cannot resume a finished dispatcher");
                }
            }
        }

    }
}
