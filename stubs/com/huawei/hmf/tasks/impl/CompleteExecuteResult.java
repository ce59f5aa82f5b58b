// Stand-in for the Huawei HMF task library internals (com.huawei.hmf.tasks.impl), not served by any registry.
package com.huawei.hmf.tasks.impl;

import com.huawei.hmf.tasks.ExecuteResult;
import com.huawei.hmf.tasks.OnCompleteListener;

import java.util.concurrent.Executor;

public final class CompleteExecuteResult<TResult> implements ExecuteResult<TResult> {
    private final Executor executor;
    private volatile OnCompleteListener<TResult> listener;

    public CompleteExecuteResult(Executor executor, OnCompleteListener<TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void onComplete(final TaskImpl task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                OnCompleteListener<TResult> l = listener;
                if (l != null) l.onComplete(task);
            }
        });
    }

    @Override
    public void cancel() {
        listener = null;
    }
}
