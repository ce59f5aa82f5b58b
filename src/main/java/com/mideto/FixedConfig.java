/*
 * Channel built with argument 7 that always reports type 1 and never reports itself active.
 */
package com.mideto;

public class FixedConfig extends Channel {
	public final long bufferLength = 8;
	public final int channelCount = 1;

	public FixedConfig() {
		super(7);
	}

	@Override
	public final int getType() {
		return 1;
	}

	@Override
	public final boolean isActive() {
		return false;
	}
}
