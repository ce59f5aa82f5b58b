/*
 * Base for a channel that owns a device controller and resends a fixed register setup to it
 * whenever the shared mode changes.
 */
package com.mideto;

public abstract class Channel {
	public final int[] lastValues = { -1, -1, -1, -1 };
	public final int index;
	public final DeviceController2 state;
	/**
	 * Static, so one mode is shared by every channel, and setMode on any instance changes it for
	 * all of them.
	 */
	public static int mode = 0;
	public Channel(int index_) {
		this.state = new DeviceController2(this);
		this.index = index_;
	}
	public abstract boolean isActive();
	public abstract int getType();
	public final void setMode(int mode_) {
		if (mode_ != mode) {
			mode = mode_;
			applyConfig();
		}
	}
	public int getSize() {
		return 1;
	}
	public void applyConfig() {
		DeviceController2 deviceControl_ = state;
		deviceControl_.reset();
		deviceControl_.writeRegister(38016, 0);
		deviceControl_.sendCommand(27);
	}
	public static ModeHolder findRange(int i, int i2) {
		ScopeController4 scopeController4 = ChannelManager.getAnalogChannel(i2);
		// Only slots 0 and 1 are accepted; any other slot, or a missing channel, gives null.
		if (scopeController4 != null && i >= 0 && i < 2) {
			return scopeController4.channels[i];
		}
		return null;
	}

}
