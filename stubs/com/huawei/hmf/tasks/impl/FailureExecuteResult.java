// Stand-in for the Huawei HMF task library internals (com.huawei.hmf.tasks.impl), not served by any registry.
package com.huawei.hmf.tasks.impl;

import com.huawei.hmf.tasks.ExecuteResult;
import com.huawei.hmf.tasks.OnFailureListener;

import java.util.concurrent.Executor;

public final class FailureExecuteResult<TResult> implements ExecuteResult<TResult> {
    private final Executor executor;
    private volatile OnFailureListener listener;

    public FailureExecuteResult(Executor executor, OnFailureListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void onComplete(final TaskImpl task) {
        if (task.isSuccessful() || task.cancelled) return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                OnFailureListener l = listener;
                if (l != null) l.onFailure(task.getException());
            }
        });
    }

    @Override
    public void cancel() {
        listener = null;
    }
}
