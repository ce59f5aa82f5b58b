package com.mideto;

import kotlin.jvm.functions.Function0;
import kotlin.text.CharDirectionality;
import kotlin.time.AbstractLongTimeSource;

/**
 * The constructor picks the result: the no-argument form returns the CharDirectionality map by value, and the
 * source form returns 0L.
 */
public final class DefaultSupplier implements Function0 {
	public final int mode;

	public DefaultSupplier() {
		this.mode = 1;
	}

	@Override
	public final Object invoke() {
		switch(this.mode) {
			case 0: {
				long b = 0L;

				return Long.valueOf(b);
			}
			default: {
				java.util.Map<Integer, CharDirectionality> map = new java.util.LinkedHashMap<>();
				for (CharDirectionality d : CharDirectionality.values()) map.put(d.getValue(), d);
				return map;
			}
		}
	}

	public DefaultSupplier(AbstractLongTimeSource source) {
		this.mode = 0;
	}
}
