/*
 * Holds LatchListener, a one-shot listener whose latch lets a thread wait for a task to succeed,
 * fail or be canceled.
 */
package com.huawei.hmf.tasks.impl;

import com.huawei.hmf.tasks.OnCanceledListener;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;

import java.util.concurrent.CountDownLatch;

public final class Tasks {

    /**
     * Latch listener: counts down once the task succeeds, fails or is canceled.
     */
    public static final class LatchListener<TResult> implements OnCanceledListener, OnFailureListener,
            OnSuccessListener<TResult> {
        /**
         * The count starts at one, so the first success, failure or cancel callback releases every
         * waiter. Later callbacks change nothing, because countDown at zero has no effect.
         */
        public final CountDownLatch latch = new CountDownLatch(1);

        @Override
        public final void onCanceled() {
            this.latch.countDown();
        }

        @Override
        public final void onSuccess(TResult result) {
            this.latch.countDown();
        }

        @Override
        public final void onFailure(Exception e) {
            this.latch.countDown();
        }
    }
}
