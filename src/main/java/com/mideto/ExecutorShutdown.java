/*
 * Shuts down an executor and waits until it has terminated, with one overload per executor type
 * and the same steps in each. On API level 23 or below every executor is handled; above it, the
 * common ForkJoinPool is left untouched. Waiting continues in one-day slices until termination, so
 * the call blocks for as long as the running tasks take.
 */
package com.mideto;

import android.os.Build;

import com.bumptech.glide.load.engine.executor.GlideExecutor;
import com.huawei.hms.framework.common.ScheduledThreadPoolExecutorEnhance;
import com.huawei.hms.framework.common.ThreadPoolExcutorEnhance;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class ExecutorShutdown {
    /**
     * Returns at once if the executor has already terminated. Otherwise it calls shutdown and
     * loops on awaitTermination. The first interrupt triggers shutdownNow, later interrupts are
     * absorbed, and the thread's interrupt status is set again before returning so callers still
     * see it.
     */
    public static void shutdownExecutor(GlideExecutor executor) {
        // Identity comparison with the common pool; the cast lets the wrapper type be compared
        // with it.
        if (Build.VERSION.SDK_INT <= 23 || (Object) executor != ForkJoinPool.commonPool()) {
            boolean terminated = executor.isTerminated();
            if (!terminated) {
                executor.shutdown();
                boolean interrupted = false;
                while (!terminated) {
                    try {
                        terminated = executor.awaitTermination(1L, TimeUnit.DAYS);
                    } catch (InterruptedException e) {
                        // shutdownNow is issued only once, and the loop keeps waiting afterwards
                        // until termination is reported.
                        if (!interrupted) {
                            executor.shutdownNow();
                            interrupted = true;
                        }
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Same steps as the GlideExecutor overload, for the scheduled pool wrapper type.
     */
    public static void shutdownExecutor(ScheduledThreadPoolExecutorEnhance executor) {
        if (Build.VERSION.SDK_INT <= 23 || (Object) executor != ForkJoinPool.commonPool()) {
            boolean terminated = executor.isTerminated();
            if (!terminated) {
                executor.shutdown();
                boolean interrupted = false;
                while (!terminated) {
                    try {
                        terminated = executor.awaitTermination(1L, TimeUnit.DAYS);
                    } catch (InterruptedException e) {
                        if (!interrupted) {
                            executor.shutdownNow();
                            interrupted = true;
                        }
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Same steps, for the thread pool wrapper type.
     */
    public static void shutdownExecutor(ThreadPoolExcutorEnhance executor) {
        if (Build.VERSION.SDK_INT <= 23 || (Object) executor != ForkJoinPool.commonPool()) {
            boolean terminated = executor.isTerminated();
            if (!terminated) {
                executor.shutdown();
                boolean interrupted = false;
                while (!terminated) {
                    try {
                        terminated = executor.awaitTermination(1L, TimeUnit.DAYS);
                    } catch (InterruptedException e) {
                        if (!interrupted) {
                            executor.shutdownNow();
                            interrupted = true;
                        }
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Same steps for any ExecutorService; no cast is needed for the pool comparison.
     */
    public static void shutdownExecutor(ExecutorService executor) {
        if (Build.VERSION.SDK_INT <= 23 || executor != ForkJoinPool.commonPool()) {
            boolean terminated = executor.isTerminated();
            if (!terminated) {
                executor.shutdown();
                boolean interrupted = false;
                while (!terminated) {
                    try {
                        terminated = executor.awaitTermination(1L, TimeUnit.DAYS);
                    } catch (InterruptedException e) {
                        if (!interrupted) {
                            executor.shutdownNow();
                            interrupted = true;
                        }
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
