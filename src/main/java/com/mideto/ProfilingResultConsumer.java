/*
 * Bridges a java.util.function.Consumer callback into a Kotlin coroutine producer: each received
 * object is cast to ProfilingResult and offered to the ProducerScope's channel without suspending.
 */
package com.mideto;

import android.os.ProfilingResult;

import java.util.function.Consumer;

import kotlinx.coroutines.channels.ProducerScope;

public final class ProfilingResultConsumer implements Consumer {
    public final ProducerScope producer;

    public ProfilingResultConsumer(ProducerScope scope) {
        this.producer = scope;
    }

    @Override
    public final void accept(Object obj) {
        ProfilingResult profilingResult = (ProfilingResult) obj;
        this.producer.offer(profilingResult);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
