/*
 * Cleanup callback for a select clause on a BufferedChannel: when the clause is cancelled, the
 * element it was trying to send goes to the channel's onUndeliveredElement handler, using the
 * select's coroutine context. The three arguments of invoke are ignored, and it always returns
 * Unit.
 */
package com.mideto;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import kotlinx.coroutines.channels.BufferedChannel;
import kotlinx.coroutines.channels.BufferedChannelKt;
import kotlinx.coroutines.internal.OnUndeliveredElementKt;
import kotlinx.coroutines.internal.Symbol;
import kotlinx.coroutines.selects.SelectInstance;

public final class ChannelCancelHandler implements Function3 {
    public final BufferedChannel channel;
    public final SelectInstance selectInstance;
    public final Object element;

    public ChannelCancelHandler(BufferedChannel bufferedChannel, SelectInstance selectInstance, Object obj) {
        this.element = obj;
        this.channel = bufferedChannel;
        this.selectInstance = selectInstance;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        Symbol symbol = BufferedChannelKt.getCHANNEL_CLOSED();
        // An element equal to the CHANNEL_CLOSED symbol skips the callback. Any other element is
        // handed to the handler.
        if (this.element != symbol) {
            OnUndeliveredElementKt.callUndeliveredElement(this.channel.onUndeliveredElement, this.element, this.selectInstance.getContext());
        }
        return Unit.INSTANCE;
    }
}
