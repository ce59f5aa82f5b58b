/*
 * Acts as a Function2 folded over the elements of an emission coroutine context, called with a
 * running Integer count and each element, and returns the next count. Each element is compared
 * with the element under the same key in the collector's collect context. A Job element passes
 * only if climbing from it through ScopeCoroutine parents reaches the collector's Job; otherwise
 * an IllegalStateException reports an emission from another coroutine. Any other element that is
 * not the identical instance sets the count to Integer.MIN_VALUE, so later increments keep it far
 * negative.
 */
package com.mideto;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.ChildHandle;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobSupport;
import kotlinx.coroutines.flow.internal.SafeCollector;
import kotlinx.coroutines.internal.ScopeCoroutine;

/**
 * Guards against unsynchronized emissions to a FlowCollector from different coroutine contexts.
 */
public final class FlowEmissionGuard implements Function2 {
    /**
     * Holds the collect context that every emission element is checked against.
     */
    public final SafeCollector collector;

    public FlowEmissionGuard(SafeCollector collector) {
        this.collector = collector;
    }

    @Override
    public final Object invoke(Object count, Object next) {
        int intValue = (Integer) count;
        CoroutineContext.Element element = (CoroutineContext.Element) next;
        CoroutineContext.Key key = element.getKey();
        CoroutineContext.Element collectElement = collector.collectContext.get(key);
        // Example: the emission Job is a ScopeCoroutine whose parent handle points at the
        // collector's Job, so one step up reaches it and the check passes.
        if (key == Job.Key) {
            Job collectJob = (Job) collectElement;
            Job emissionParent = (Job) element;
            // walk up through scope coroutines until the collector's job is reached
            while (true) {
                if (emissionParent == null) {
                    emissionParent = null;
                    break;
                }
                if (emissionParent == collectJob || !(emissionParent instanceof ScopeCoroutine)) {
                    break;
                }
                ScopeCoroutine coroutine = (ScopeCoroutine) emissionParent;
                ChildHandle handle = coroutine.getParentHandle$kotlinx_coroutines_core();
                if (handle != null) {
                    emissionParent = handle.getParent();
                    continue;
                }
                // A scope coroutine with no parent handle ends the walk at null, which the null
                // check at the top of the loop turns into a break.
                emissionParent = null;
            }
            if (emissionParent != collectJob) {
                throw new IllegalStateException(("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of "
                        + emissionParent + ", expected child of " + collectJob
                        + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'")
                        .toString());
            }
            // When the collect context has no Job, a null walk result passes the check but is not
            // counted.
            if (collectJob != null) {
                intValue++;
            }
        } else if (element != collectElement) {
            intValue = Integer.MIN_VALUE;
        } else {
            intValue++;
        }
        return intValue;
    }
}
