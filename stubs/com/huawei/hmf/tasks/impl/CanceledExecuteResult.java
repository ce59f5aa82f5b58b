// Stand-in for the Huawei HMF task library internals (com.huawei.hmf.tasks.impl), not served by any registry.
package com.huawei.hmf.tasks.impl;

import com.huawei.hmf.tasks.ExecuteResult;
import com.huawei.hmf.tasks.OnCanceledListener;

import java.util.concurrent.Executor;

public final class CanceledExecuteResult<TResult> implements ExecuteResult<TResult> {
    private final Executor executor;
    private volatile OnCanceledListener listener;

    public CanceledExecuteResult(Executor executor, OnCanceledListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void onComplete(TaskImpl task) {
        if (!task.cancelled) return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                OnCanceledListener l = listener;
                if (l != null) l.onCanceled();
            }
        });
    }

    @Override
    public void cancel() {
        listener = null;
    }
}
