/*
 * Single-method callback that receives one int value from its caller.
 */
package com.mideto;

public interface IntCallback {
	void accept(int i);
}
