package com.mideto;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Each instance runs one of two behaviours, fixed by the constructor used: mode 0 handles the
 * acquisition message codes, mode 1 only forwards a single event code.
 */
public final class ScopeMessageHandler extends Handler {

	public final int mode;

	public ScopeMessageHandler(Looper looper) {
		super(looper);
		mode = 1;
	}

	public ScopeMessageHandler(CalibrationController controller, Looper looper) {
		super(looper);
		mode = 0;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Mode is final, so the branch taken never changes for the life of the handler.
		switch (mode) {
			case 0: {
				EventBase e;
				int m;
				switch (msg.what) {
					case 4097: {
						AcquisitionBase a = (AcquisitionBase) msg.obj;
						if (a != null) {
							if (a.isReady()) {
								// Locking and disabling the shared state happens only when the
								// acquisition reports ready; syncSlots runs either way.
								a.locked = true;
								FpgaController.getInstance().initialized = false;
								SharedBufferHolder.getInstance().enabled = false;
								// The acquisition's index field is used here as the cache size to
								// restore; case 4101 stores the previous size into it before
								// enlarging the cache.
								FrameCache.setCacheSize(a.index);
								FrameCache.getInstance().setMode(0);
								EventBus.postEvent(21);
							}
							a.syncSlots();
						}
						return;
					}
					// Cases 4098 and 4099 only choose an event code, which is posted after the
					// switch.
					case 4098: {
						m = 37;
						break;
					}
					case 4099: {
						m = 22;
						break;
					}
					case 4101: {
						AcquisitionBase a = (AcquisitionBase) msg.obj;
						if (a != null) {
							FpgaController.getInstance().initialized = true;
							SharedBufferHolder.getInstance().enabled = true;
							a.process();
							DeviceController.instance.setRunning(true);
							int count = a.count;
							TriggerManager triggers = TriggerManager.getInstance();
							// The trigger type is forced to 0 before reset, so the reset always
							// starts from type 0.
							if (((Trigger) TriggerManager.getInstance().currentTrigger).type != 0) {
								((Trigger) triggers.currentTrigger).setType(0);
							}
							((Trigger) triggers.currentTrigger).reset();
							Trigger trigger = (Trigger) triggers.currentTrigger;
							trigger.holdoff = 50L;
							RegisterWriter command = trigger.command;
							command.write(256, 0);
							command.commit(65);
							ChannelTrigger channelTrigger = (ChannelTrigger) triggers.getTrigger(0);
							RegisterWriter channelCommand = channelTrigger.command;
							channelCommand.write(12288, 0);
							channelCommand.commit(27);
							for (int slot = 0; slot < count; slot++) {
								TriggerSlots.get(0, slot).setLevel(0);
							}
							RegisterWriter endCommand = channelTrigger.command;
							endCommand.write(45184, 0);
							endCommand.commit(27);
							channelTrigger.apply(0);
							AcquisitionSync.sync();
							DisplayState.getInstance().setMode(0);
							a.index = FrameCache.cacheSize;
							// The frame cache is widened to 50000000 entries for this mode; the
							// old size was saved in a.index just above.
							FrameCache.setCacheSize(50000000);
							FrameCache.getInstance().setMode(4);
							TimebaseController.getInstance().refresh();
							TimebaseController.getInstance().apply();
							TimebaseSettings settings = TimebaseController.getInstance().settings;
							TimeAxis axis = TimeAxis.getInstance();
							int position = settings.position;
							axis.setPosition(0, position < 0 ? axis.defaultPosition : position);
							axis.setOffset(0, axis.offset);
							// Every non-null message of this code ends by throwing here, so the
							// steps above take effect but the caller sees an exception.
							throw new UnsupportedOperationException("Method not decompiled: com.micsig.tbook.scope.horizontal.HorizontalAxis.correctTimePose(long):long");
						}
						return;
					}
					case 4100: {
						e = (EventBase) msg.obj;
						EventBus.dispatch(e, false);
						return;
					}
					case 4102: {
						MessageDispatcher dispatcher = MessageDispatcher.getInstance();
						// The ready flag is cleared under the dispatcher's lock before 4103 is
						// queued, so the 4103 handler sees ready already false.
						synchronized (dispatcher) {
							dispatcher.ready = false;
							dispatcher.handler.sendEmptyMessage(4103);
							return;
						}
					}
					default: {
						return;
					}
				}
				EventBus.postEvent(m);
				return;
			}
			default: {
				// In mode 1, every other message code is ignored.
				if (msg.what == 538511401) {
					EventBus.dispatch((EventBase) msg.obj, false);
				}
			}
		}
	}
}
