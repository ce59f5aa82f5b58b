/*
 * Completion listener for Object results that checks whether the finished TaskImpl succeeded;
 * neither branch returns normally.
 */
package com.huawei.hmf.tasks.impl;

import com.huawei.hmf.tasks.OnCompleteListener;

final class ContinueTaskListener implements OnCompleteListener<Object> {
    ContinueTaskListener() {
    }

    @Override
    public final void onComplete(TaskImpl task) {
        if (task.isSuccessful()) {
            throw null;
        }
        throw null;
    }
}
