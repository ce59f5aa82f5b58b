// Stand-in for the Huawei HMF task library internals (com.huawei.hmf.tasks.impl), not served by any registry.
package com.huawei.hmf.tasks.impl;

import com.huawei.hmf.tasks.ExecuteResult;
import com.huawei.hmf.tasks.OnSuccessListener;

import java.util.concurrent.Executor;

public final class SuccessExecuteResult<TResult> implements ExecuteResult<TResult> {
    private final Executor executor;
    private volatile OnSuccessListener<TResult> listener;

    public SuccessExecuteResult(Executor executor, OnSuccessListener<TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onComplete(final TaskImpl task) {
        if (!task.isSuccessful()) return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                OnSuccessListener<TResult> l = listener;
                if (l != null) l.onSuccess((TResult) task.getResult());
            }
        });
    }

    @Override
    public void cancel() {
        listener = null;
    }
}
