/*
 * Continuation from a Void input to a list of tasks; it holds no state and its then method takes
 * no arguments.
 */
package com.huawei.hmf.tasks.impl;

import com.huawei.hmf.tasks.Continuation;
import com.huawei.hmf.tasks.Task;

import java.util.List;

final class AllTasksContinuation implements Continuation<Void, List<Task<?>>> {
    AllTasksContinuation() {
    }

    @Override
    public final List<Task<?>> then() {
        throw null;
    }
}
