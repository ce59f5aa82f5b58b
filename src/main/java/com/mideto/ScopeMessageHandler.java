/*
 * Handles messages on a given Looper in one of two modes, fixed by the constructor. Mode 0 reacts
 * to codes 4097 to 4102: it posts fixed event numbers, dispatches EventBase objects, locks or
 * starts an AcquisitionBase, or hands code 4103 to MessageDispatcher's handler. Mode 1 only
 * dispatches EventBase objects sent with one code.
 */
package com.mideto;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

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
		switch (mode) {
			case 0: {
				EventBase e;
				int m;
				switch (msg.what) {
					case 4097: {
						AcquisitionBase a = (AcquisitionBase) msg.obj;
						if (a != null) {
							// Only a ready acquisition is locked; for it, FPGA initialisation and
							// the shared buffer are switched off and the frame cache is sized from
							// a.index.
							if (a.isReady()) {
								a.locked = true;
								FpgaController.getInstance().initialized = false;
								SharedBufferHolder.getInstance().enabled = false;
								FrameCache.setCacheSize(a.index);
								FrameCache.getInstance().setMode(0);
								EventBus.postEvent(21);
							}
							// Runs for every non-null acquisition, ready or not.
							a.syncSlots();
						}
						return;
					}
					case 4098: {
						// 4098 and 4099 only pick an event number, which the shared call after the
						// switch posts.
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
							DecoderRegistry triggers = DecoderRegistry.getInstance();
							// Sets the range to 0 only when it is not already 0, before the
							// registers are reset.
							if (((ChannelRegisters) DecoderRegistry.getInstance().parser).range != 0) {
								((ChannelRegisters) triggers.parser).setRange(0);
							}
							((ChannelRegisters) triggers.parser).reset();
							ChannelRegisters trigger = (ChannelRegisters) triggers.parser;
							trigger.sampleRate = 50L;
							DeviceController2 command = trigger.registers;
							command.writeRegister(256, 0);
							command.sendCommand(65);
							FpgaChannelBlock channelTrigger = (FpgaChannelBlock) triggers.handlerAt(0);
							DeviceController2 channelCommand = channelTrigger.glHelper;
							channelCommand.writeRegister(12288, 0);
							channelCommand.sendCommand(27);
							// Sets mode 0 on one channel per slot, count times.
							for (int slot = 0; slot < count; slot++) {
								Channel.findRange(0, slot).setMode(0);
							}
							DeviceController2 endCommand = channelTrigger.glHelper;
							endCommand.writeRegister(45184, 0);
							endCommand.sendCommand(27);
							channelTrigger.setMode(0);
							FpgaCommands.updateChannels();
							DisplaySettings2.getInstance().setMode(0);
							// Keeps the current cache size in a.index, which code 4097 later
							// restores through setCacheSize(a.index), before the cache is enlarged
							// to 50000000.
							a.index = FrameCache.cacheSize;
							FrameCache.setCacheSize(50000000);
							FrameCache.getInstance().setMode(4);
							ScopeController6.getInstance().stopAcquisition();
							ScopeController6.getInstance().startAcquisition();
							HorizontalAxis settings = ScopeController6.getInstance().commands;
							ScopeHost axis = ScopeHost.getInstance();
							int position = settings.selectedIndex;
							// A negative selected index is clamped to 0.
							axis.setCursorType(0, position < 0 ? 0L : position);
							axis.setOffset(0, axis.offsetCh0);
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
						// Clears ready and queues 4103 while holding the dispatcher's lock, so
						// other code synchronized on it sees both steps together.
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
				if (msg.what == 538511401) {
					EventBus.dispatch((EventBase) msg.obj, false);
				}
			}
		}
	}
}
