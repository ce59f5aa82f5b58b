package com.mideto;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import kotlinx.coroutines.channels.BufferedChannel;
import kotlinx.coroutines.selects.SelectInstance;
import kotlinx.coroutines.sync.MutexImpl;
import kotlinx.coroutines.sync.SemaphoreImpl;

/**
 * One function object for several coroutine callbacks; kind selects the action and target is its target.
 */
public final class CoroutineLambda implements Function3 {
    public final int kind;
    public final Object target;

    public CoroutineLambda(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }


    /**
     * The owner argument is not kept; only the mutex is used, under kind 3.
     */
    public CoroutineLambda(MutexImpl mutex, Object owner) {
        this.kind = 3;
        this.target = mutex;
    }


    @Override
    public final Object invoke(Object causeThrowable, Object selectClauseSignalT, Object otherThrowable) {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        Object target = this.target;
        // Kind 0 builds a cancel handler, 1 forwards the throwable, 2 releases a permit, any other
        // kind unlocks the mutex.
        switch (kind) {
            case 0:
                BufferedChannel channel = (BufferedChannel) target;
                SelectInstance select = (SelectInstance) causeThrowable;
                return new ChannelCancelHandler(channel, select, otherThrowable);
            case 1:
                Throwable cause = (Throwable) causeThrowable;
                ((ThrowableHandler) target).invoke(cause);
                return unit;
            case 2:
                ((SemaphoreImpl) target).release();
                return unit;
            default:
                ((MutexImpl) target).unlock(null);
                return unit;
        }
    }
}
