/*
 * Runnable that passes its one int argument to a ScopeController2 static setter chosen by mode: 0
 * filter, 1 vertical range, 2 trigger mode, any other value the general mode setter.
 */
package com.mideto;

public final class CallbackDispatcher implements Runnable {
	
	public final int mode;
	public final ScopeController2 owner;
	public final int arg;

	public CallbackDispatcher(ScopeController2 owner, int arg, int mode) {
		this.mode = mode;
		this.owner = owner;
		this.arg = arg;
	}

	@Override
	public final void run() {
		switch (mode) {
		case 0:
			ScopeController2.setFilter(owner, arg);
			break;
		case 1:
			ScopeController2.setVerticalRange(owner, arg);
			break;
		case 2:
			ScopeController2.setTriggerMode(owner, arg);
			break;
		default:
			ScopeController2.setMode(owner, arg);
			break;
		}
	}

}
