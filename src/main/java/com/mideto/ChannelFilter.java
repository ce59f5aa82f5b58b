/*
 * Accepts channel 0 and channel 1, the fixed value of channels, and reports a body length of 2.
 */
package com.mideto;

public class ChannelFilter extends AbstractPacket {
	public final int channels;

	public ChannelFilter(int i) {
		super(i, 3);
		this.channels = 1;
	}

	@Override
	public final int getBodyLength() {
		return 2;
	}

	@Override
	public final boolean accepts(int i) {
		return i == 0 || this.channels == i;
	}
}
