/*
 * Runnable that drives a ScopeEngine2 capture loop. Kind 0 restarts the engine when it needs a
 * restart; otherwise, while the listener reports running, it processes one block of pcmBuffer
 * through calibration and reschedules mainTask. Any other kind calls processSamples.
 */
package com.mideto;

import android.os.Process;

public final class PollingTask implements Runnable {
	public final int kind;
	public final ScopeEngine2 owner;

	public PollingTask(ScopeEngine2 owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void run() {
		switch (this.kind) {
			case 0: {
				ScopeEngine2 owner = this.owner;
				if (owner.needsRestart) {
					owner.canStart();
				} else if (owner.listener.isStopping()) {
					// Acquisition thread runs at the highest priority.
					Process.setThreadPriority(-20);
					owner.listener.calibration.processFrame(owner, owner.pcmBuffer, owner.blockSize);
					if (owner.listener.isStopping()) {
						synchronized (owner.lock) {
							owner.taskQueue.schedule(owner.mainTask);
						}
					}
				}
			} break;
			default: this.owner.processSamples();
		}
	}
}
