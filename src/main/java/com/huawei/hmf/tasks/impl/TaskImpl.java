/*
 * Implements a promise-style task whose outcome is set once, by whichever of setResult,
 * setException or cancel runs first, with all state guarded by a single lock object. Listeners
 * wait in a list until completion. The completing call marks the task complete, wakes threads
 * waiting on the lock, runs every queued listener and then drops the list. Listeners added after
 * completion run at once on the calling thread through addListener. The continueWith,
 * continueWithTask and onSuccessTask methods return a new TaskImpl and register listeners that
 * copy an outcome into it. That outcome comes either from the continuation's own return or throw,
 * or from the task the continuation returns.
 */
package com.huawei.hmf.tasks.impl;

import android.app.Activity;

import com.huawei.hmf.tasks.Continuation;
import com.huawei.hmf.tasks.ExecuteResult;
import com.huawei.hmf.tasks.OnCanceledListener;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.SuccessContinuation;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskExecutors;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public final class TaskImpl<TResult> extends Task {
    /**
     * Monitor for every field below; notifyAll is called on it when the task completes.
     */
    public final Object lock = new Object();

    /**
     * Pending ExecuteResult entries, run in insertion order. The list is set to null once
     * notifyListeners finishes, so it can only be appended to before completion.
     */
    public ArrayList listeners = new ArrayList();

    /**
     * Value stored by setResult; it stays null for tasks that failed or were canceled.
     */
    public Object result;

    /**
     * Volatile, so continuation code can read it without taking the lock. Only cancel sets it,
     * together with completed.
     */
    public volatile boolean cancelled;

    /**
     * Set by the first completing call. Later calls to setResult, setException or cancel see it
     * and return without changing anything.
     */
    public boolean completed;

    /**
     * Non-null only when the task completed through setException; getResult rethrows it wrapped in
     * a RuntimeException.
     */
    public Exception exception;

    /**
     * Continue process
     * from:the last promise
     * to:the new promise
     */
    @Override
    public final Task continueWith(final Continuation continuation) {
        return continueWith(TaskExecutors.INSTANCE.defaultExecutor, continuation);
    }

    public final boolean isSuccessful() {
        synchronized (lock) {
            return completed && !cancelled && exception == null;
        }
    }

    /**
     * Queues the listener, or runs it at once if the task is already complete.
     */
    public final void addListener(ExecuteResult executeResult) {
        boolean complete = false;
        // The completion check and the append share one lock hold. Without that, a listener could
        // be added after notifyListeners had already run and then never be called.
        synchronized (lock) {
            complete = isComplete();
            if (!complete) {
                listeners.add(executeResult);
            }
        }
        // If the task was already complete, the listener is invoked directly with this task,
        // outside the lock, instead of being queued.
        if (complete) {
            executeResult.onComplete(this);
        }
    }

    public final void notifyListeners() {
        synchronized (lock) {
            // Listeners run while the lock is still held. Listener code that calls back into this
            // task re-enters the same monitor, which Java allows because monitors are reentrant.
            for (Object listener : listeners) {
                // A checked exception is wrapped in a RuntimeException. Either kind of throw
                // leaves the loop, so later listeners do not run and the list is not cleared.
                try {
                    ((ExecuteResult) listener).onComplete(this);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            // By this point completed is already true, so addListener takes its immediate branch
            // and never touches the now-null list.
            listeners = null;
        }
    }

    public final void setResult(final Object result) {
        synchronized (lock) {
            // First outcome wins. For example, if cancel ran earlier, this call returns and the
            // value passed in is dropped.
            if (this.completed) {
                return;
            }

            this.completed = true;
            this.result = result;

            // Wakes any threads waiting on lock before the listeners run.
            lock.notifyAll();

            notifyListeners();
        }
    }

    public final void setException(Exception exception) {
        synchronized (lock) {
            if (completed) {
                return;
            }

            this.completed = true;
            this.exception = exception;

            lock.notifyAll();

            notifyListeners();
        }
    }

    public final void cancel() {
        synchronized (lock) {
            if (this.completed) {
                return;
            }
            // A canceled task also counts as completed, so isComplete returns true and
            // isSuccessful returns false.
            this.completed = true;
            this.cancelled = true;

            lock.notifyAll();

            notifyListeners();
        }
    }

    @Override
    public final Object getResult() {
        synchronized (lock) {
            // A failed task throws here, with the stored exception as the cause. A canceled task
            // returns null because result was never set.
            if (exception != null) {
                throw new RuntimeException(exception);
            }

            return result;
        }
    }

    @Override
    public final Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    @Override
    public final boolean isComplete() {
        synchronized (lock) {
            return completed;
        }
    }

    /**
     * Continue process
     * from:the last promise
     * to:the new promise
     */
    @Override
    public final Task continueWithTask(final Continuation
                                                       continuation) {
        return continueWithTask(TaskExecutors.INSTANCE.defaultExecutor, continuation);
    }

    /**
     * Continue process
     * executor:A executor pool,Runnable of the continuation will execute in one of them
     * continuation: A call back
     * from:the last promise
     * to:the new promise
     */
    @Override
    public final Task continueWith(Executor executor,
                                                   final Continuation continuation) {
        final TaskImpl resultTask = new TaskImpl();
        addOnCompleteListener(executor, new OnCompleteListener() {
            @Override
            public final void onComplete(TaskImpl task) {
                // Only cancellation skips the continuation. After either success or failure of
                // this task, the continuation runs.
                if (task.cancelled) {
                    resultTask.cancel();
                    return;
                }
                try {
                    // then takes no argument here. Its return value becomes the new task's result,
                    // and any exception it throws becomes the new task's failure.
                    resultTask.setResult(continuation.then());
                } catch (Exception e) {
                    resultTask.setException(e);
                }
            }
        });
        return resultTask;
    }

    /**
     * Continue process
     * executor:A executor pool,Runnable of the continuation will execute in one of them
     * continuation: A call back
     * from:the last promise
     * to:the new promise
     */
    @Override
    public final Task continueWithTask(Executor executor,
                                                       final Continuation
                                                               continuation) {
        final TaskImpl resultTask = new TaskImpl();
        addOnCompleteListener(executor, new OnCompleteListener() {
            @Override
            public final void onComplete(TaskImpl task) {
                Task nextTask;
                try {
                    // Unlike continueWith, there is no cancellation check here, so the
                    // continuation runs even when this task was canceled.
                    nextTask = (Task) continuation.then();
                } catch (Exception e) {
                    resultTask.setException(e);
                    return;
                }
                // A null task from the continuation fails the returned task with a
                // NullPointerException, so the returned task still completes.
                if (nextTask == null) {
                    resultTask.setException(new NullPointerException("Continuation returned null"));
                } else {
                    // The returned task mirrors the inner task: its value on success, cancel on
                    // cancellation, otherwise its exception. This listener uses the default
                    // executor.
                    nextTask.addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public final void onComplete(TaskImpl next) {
                            if (next.isSuccessful()) {
                                resultTask.setResult(next.getResult());
                            } else if (next.cancelled) {
                                resultTask.cancel();
                            } else {
                                resultTask.setException(next.getException());
                            }
                        }
                    });
                }
            }
        });
        return resultTask;
    }

    @Override
    public final Task onSuccessTask(Executor executor,
                                                    final SuccessContinuation continuation) {
        final TaskImpl resultTask = new TaskImpl();
        // The continuation runs only on success, through SuccessExecuteResult with the given
        // executor. Failure and cancellation of this task reach resultTask through the two
        // listeners registered below.
        addListener(new SuccessExecuteResult(executor, new OnSuccessListener() {
            @Override
            public final void onSuccess(Object value) {
                Task nextTask;
                try {
                    nextTask = continuation.then();
                } catch (Exception e) {
                    resultTask.setException(e);
                    return;
                }

                if (nextTask == null) {
                    resultTask.setException(new NullPointerException("SuccessContinuation returned null"));
                } else {
                    nextTask.addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public final void onComplete(TaskImpl task) {
                            if (task.isSuccessful()) {
                                resultTask.setResult(task.getResult());
                            } else if (task.cancelled) {
                                resultTask.cancel();
                            } else {
                                resultTask.setException(task.getException());
                            }

                        }
                    });
                }

            }
        }));
        // Both forwarding listeners use the default executor rather than the executor passed in.
        this.addOnFailureListener(new OnFailureListener() {
            @Override
            public final void onFailure(Exception e) {
                resultTask.setException(e);
            }
        });
        this.addOnCanceledListener(new OnCanceledListener() {
            @Override
            public final void onCanceled() {
                resultTask.cancel();
            }
        });
        return resultTask;
    }

    @Override
    public final Task onSuccessTask(final SuccessContinuation continuation) {
        return onSuccessTask(TaskExecutors.INSTANCE.defaultExecutor, continuation);
    }

    @Override
    public final Task addOnSuccessListener(OnSuccessListener onSuccessListener) {
        Executor exec2 = TaskExecutors.INSTANCE.defaultExecutor;
        addListener(new SuccessExecuteResult(exec2, onSuccessListener));
        // Returns this same task, not a new one, so listener registrations can be chained.
        return this;
    }

    @Override
    public final Task addOnFailureListener(OnFailureListener failureListener) {
        Executor ee = TaskExecutors.INSTANCE.defaultExecutor;
        addListener(new FailureExecuteResult(ee, failureListener));
        return this;
    }

    @Override
    public final Task addOnCanceledListener(OnCanceledListener
                                                      cancelledListener) {
        return this.addOnCanceledListener(TaskExecutors.INSTANCE.defaultExecutor, cancelledListener);
    }

    /**
     * addOnCanceledListener using specified executor
     */
    @Override
    public final Task addOnCanceledListener(Executor
                                                       executor, OnCanceledListener
                                                       canceledListener) {
        this.addListener(new CanceledExecuteResult(executor, canceledListener));
        return this;
    }

    /**
     * addOnCanceledListener using activity
     */
    @Override
    public final Task addOnCanceledListener(Activity activity,
                                                            OnCanceledListener
                                                                    canceledListener) {
        CanceledExecuteResult result = new CanceledExecuteResult(TaskExecutors.INSTANCE.defaultExecutor, canceledListener);
        // The same CanceledExecuteResult object is registered with ActivityLifecycle for the
        // activity and is also queued on this task.
        ActivityLifecycle.register(activity, result);
        this.addListener(result);
        return this;
    }

    /**
     * addOnCompleteListener using specified executor
     */
    @Override
    public final Task addOnCompleteListener(Executor
                                                       executor, OnCompleteListener
                                                       completeListener) {
        this.addListener(new CompleteExecuteResult(executor, completeListener));
        return this;
    }

    /**
     * addOnCompleteListener using activity
     */
    @Override
    public final Task addOnCompleteListener(Activity
                                                            activity, OnCompleteListener completeListener) {
        CompleteExecuteResult result = new CompleteExecuteResult(TaskExecutors.INSTANCE.defaultExecutor, completeListener);
        // As with the canceled variant, one CompleteExecuteResult is both registered with
        // ActivityLifecycle and queued here, and it uses the default executor.
        ActivityLifecycle.register(activity, result);
        this.addListener(result);
        return this;
    }

    @Override
    public final Task addOnCompleteListener(OnCompleteListener
                                                      completeListener) {
        return this.addOnCompleteListener(TaskExecutors.INSTANCE.defaultExecutor, completeListener);
    }
}
