/*
 * BaseDevice built with 3 and 4; on reset it passes FrameCache.getMaxCacheSize() to setBitField(0,
 * 0, 32, ...).
 */
package com.mideto;

public class RefreshPanel extends BaseDevice {
	
	public RefreshPanel() {
		super(3, 4);
	}
	
	@Override
	public final void onReset() {
		DeviceController.instance.hasLowSpeedModeOnly();
		DisplaySettings2.getInstance();
		this.setBitField(0, 0, 32, FrameCache.getMaxCacheSize());
	}
	
}
