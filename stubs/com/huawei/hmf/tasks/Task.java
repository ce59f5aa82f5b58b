// Stand-in for the Huawei HMF task library (com.huawei.hmf.tasks), not served by any registry.
package com.huawei.hmf.tasks;

import android.app.Activity;

import java.util.concurrent.Executor;

public abstract class Task<TResult> {
    /**
     * No isCanceled here, unlike the HMF Task.
     */
    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    /**
     * HMF also offers Activity and Executor forms of the success and failure listeners; this stub
     * has only the plain ones.
     */
    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);

    public abstract Task<TResult> addOnCanceledListener(OnCanceledListener listener);

    public abstract Task<TResult> addOnCanceledListener(Executor executor, OnCanceledListener listener);

    public abstract Task<TResult> addOnCanceledListener(Activity activity, OnCanceledListener listener);

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public abstract Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener);

    public abstract Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener);

    public abstract <R> Task<R> continueWith(Continuation<TResult, R> continuation);

    public abstract <R> Task<R> continueWith(Executor executor, Continuation<TResult, R> continuation);

    public abstract <R> Task<R> continueWithTask(Continuation<TResult, Task<R>> continuation);

    public abstract <R> Task<R> continueWithTask(Executor executor, Continuation<TResult, Task<R>> continuation);

    public abstract <R> Task<R> onSuccessTask(SuccessContinuation<TResult, R> continuation);

    public abstract <R> Task<R> onSuccessTask(Executor executor, SuccessContinuation<TResult, R> continuation);
}
