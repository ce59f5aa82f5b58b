/*
 * Runnable that acts on an AccelDevice by mode: 0 applies arg as the sample rate and stops
 * sampling if the listener is stopping with pendingState 6; any other mode sends a link command.
 */
package com.mideto;

import com.mideto.hscope.App;
import com.mideto.hscope.R;

public final class DeviceStatusTask implements Runnable {
	
	public final int mode;
	public final AccelDevice owner;
	public final int arg;

	public DeviceStatusTask(AccelDevice owner, int arg, int mode) {
		this.mode = mode;
		this.owner = owner;
		this.arg = arg;
	}

	@Override
	public final void run() {
		switch (mode) {
		case 0:
			AccelDevice ad = this.owner;
			ad.setSampleRate(arg);
			if (ad.listener.isStopping() && ad.pendingState == 6)
				ad.stopSampling();
			break;
		default:
			AccelDevice owner = this.owner;
			int param = this.arg;
			owner.link.sendCommand('\n', 0, 512, new DataForwarder2(owner, 1));
			// The reconnect toast shows only when arg is below 3.
			if (param < 3)
				App.showToastResource(R.string.reconnect_device);
			break;
		}
	}

}
