/*
 * Gives each thread its own value, built by the supplied factory on that thread's first get.
 */
package com.mideto;

public final class LazyThreadLocal extends ThreadLocal {

    public final java.util.function.Supplier factory;

    public LazyThreadLocal(java.util.function.Supplier factory) { this.factory = factory; }

    @Override
    public final Object initialValue() {
        return this.factory.get();
    }
}
