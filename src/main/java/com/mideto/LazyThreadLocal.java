package com.mideto;

/**
 * ThreadLocal whose value is made per thread by the factory on first get.
 */
public final class LazyThreadLocal extends ThreadLocal {

    public final androidx.emoji2.text.flatbuffer.a factory;

    public LazyThreadLocal(androidx.emoji2.text.flatbuffer.a factory) { this.factory = factory; }

    @Override
    public final Object initialValue() {
        return this.factory.get();
    }
}
