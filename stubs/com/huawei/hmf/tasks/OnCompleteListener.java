// Stand-in for the Huawei HMF task library (com.huawei.hmf.tasks), not served by any registry.
package com.huawei.hmf.tasks;

import com.huawei.hmf.tasks.impl.TaskImpl;

public interface OnCompleteListener<TResult> {
    /**
     * Takes TaskImpl here; HMF passes a Task<TResult>.
     */
    void onComplete(TaskImpl task);
}
