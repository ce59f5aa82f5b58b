/*
 * BaseDevice subclass whose only behavior is passing 98 and 4 to the parent constructor.
 */
package com.mideto;

public class ControlPanelButton extends BaseDevice {
	public ControlPanelButton() {
		super(98, 4);
	}

}
