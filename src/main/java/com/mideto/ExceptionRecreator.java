/*
 * Function1 that wraps a given Throwable in a new one built through a reflected constructor. kind
 * selects the constructor shape: 0 passes message and cause, 1 passes the message and then sets
 * the cause with initCause, 2 passes only the cause, and any other value calls a no-argument
 * constructor and sets the cause afterwards. Every failure, including an argument that is not a
 * Throwable, leaves through rethrow.
 */
package com.mideto;

import java.lang.reflect.Constructor;

import kotlin.jvm.functions.Function1;

public final class ExceptionRecreator implements Function1 {
    public final int kind;
    public final Constructor constructor;

    public ExceptionRecreator(Constructor constructor, int kind) {
        this.kind = kind;
        this.constructor = constructor;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            Throwable th = (Throwable) obj;
            switch (kind) {
                case 0:
                    Object newInstance = this.constructor.newInstance(th.getMessage(), th);
                    return (Throwable) newInstance;
                case 1:
                    Object newInstance2 = this.constructor.newInstance(th.getMessage());
                    Throwable th2 = (Throwable) newInstance2;
                    th2.initCause(th);
                    return th2;
                case 2:
                    Object newInstance3 = this.constructor.newInstance(th);
                    return (Throwable) newInstance3;
                default:
                    Object newInstance4 = this.constructor.newInstance(null);
                    Throwable th3 = (Throwable) newInstance4;
                    th3.initCause(th);
                    return th3;
            }
        } catch (Throwable th4) {
            throw rethrow(th4);
        }
    }

    /**
     * The cast to T is erased, so th is thrown as it is, checked or not; the RuntimeException
     * return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
