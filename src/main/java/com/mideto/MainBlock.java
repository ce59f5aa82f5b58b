/*
 * Command block 128, built with length 128 and mode 12 by default.
 */
package com.mideto;

public class MainBlock extends BaseDevice
{
	public MainBlock() {
		super(128, 12);
	}

	public MainBlock(int length, int mode) {
		super(length, mode);
	}
}
