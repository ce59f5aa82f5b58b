/*
 * Applies one setting to an OscilloscopeController when run: kind 0 applies a scale, 1 a timebase,
 * and any other value a coupling, each with the stored index.
 */
package com.mideto;

public final class DeferredTask2 implements Runnable {
	public final int kind;
	public final OscilloscopeController target;
	public final int index;

	public DeferredTask2(OscilloscopeController target, int index, int kind) {
		this.kind = kind;
		this.target = target;
		this.index = index;
	}

	@Override
	public final void run() {
		switch (this.kind) {
			case 0: OscilloscopeController.applyScale(this.target, this.index); break;
			case 1: OscilloscopeController.applyTimebase(this.target, this.index); break;
			default: OscilloscopeController.applyCoupling(this.target, this.index);
		}
	}
}
