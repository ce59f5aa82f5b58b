/*
 * Runnable with no state whose run body sits inside a try block that catches any Exception.
 */
package com.huawei.hmf.tasks.impl;

final class ThrowingRunnable implements Runnable {
    ThrowingRunnable() {
    }

    @Override
    public final void run() {
        try {
            throw null;
        } catch (Exception e) {
            throw null;
        }
    }
}
