/*
 * Drives the FPGA through fixed command sequences. initFpga either reapplies calibrated gain codes
 * or, when the protocol is not ready, programs registers in order. sendTriggerConfig sends the
 * built channel word and flushes with a delay, and writeGain compares the new word with the last
 * one under a mask. runSequence runs these steps in order and turns InterruptedException into
 * RuntimeException, while updateChannels separately syncs the four analog channel objects with the
 * controller.
 */
package com.mideto;

/**
 * Static helper methods for FPGA command sequences.
 */
public class FpgaCommands {
	/**
	 * Interruptions of these sleeps are printed and swallowed, so they never raise the declared
	 * InterruptedException.
	 */
	public static void initFpga() throws InterruptedException {
		try {
			Thread.sleep(20, 0);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		final FpgaController ctrl = FpgaController.getInstance();
		DeviceController controller = DeviceController.instance;
		if (DeviceProtocol.getInstance().isReady()) {
			ctrl.setGainCodes(ctrl.calibration.activeGain.gainCodes);
		} else {
			// Full initialization sequence
			ctrl.sendRegisterWrite(0, 1);
			// A 1 ms pause follows the first register write before the rest are sent.
			try {
				Thread.sleep(1, 0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			ctrl.sendRegisterWrite(15, 0x0200);
			
			// Determine active channel count
			int count = controller.countEnabledChannels(null);
			int mode;
			// One channel selects 0x0001, two select 0x0102, and any other count, 0 included,
			// selects 0x0204.
			switch (count) {
				case 1:
					mode = 0x0001;
					break;
				case 2:
					mode = 0x0102;
					break;
				default:
					mode = 0x0204;
					break;
			}
			ctrl.sendRegisterWrite(49, mode);
			ctrl.sendRegisterWrite(15, 0x0800);
			ctrl.sendRegisterWrite(86, 0x0004);
			ctrl.sendRegisterWrite(66, 0x0020);
			ctrl.sendRegisterWrite(51, 0x0003);
			
			// Apply gain settings
			ctrl.setGainCodes(GainCalibration.defaults.activeGain.gainCodePresets[0]);
			
			ctrl.sendRegisterWrite(17, 1092);
		}
	}

	public static void updateChannels() {
		DeviceController controller = DeviceController.instance;
		for (int ch = 0; ch < 4; ch++) {
		    boolean hasChannel;
		    ScopeController4 scope = ChannelManager.getAnalogChannel(ch);
		    if (controller.isChannelActive(ch)) {
		        if (!scope.enabled)
		            scope.setEnabled(true);
		    } else if (scope.enabled) {
		        scope.setEnabled(false);
		    }
		    // While running, a channel counts as used if it has analog data, if the enabled math
		    // channel supports it, or if DecoderRegistry.hasSymbol holds for it. If none applies,
		    // the calibration and ScopeController6 instances are obtained.
		    if (controller.running) {
		        hasChannel = ChannelManager.isAnalogIndex(ch)
		                && (scope = ChannelManager.getAnalogChannel(ch)) != null
		                && scope.session.hasData();
		        if (!hasChannel) {
		            ScopeController math = ChannelManager.getMathChannel();
		            if (math != null && math.enabled
		                    && (math.supportsKey(ch)
		                    || DecoderRegistry.hasSymbol(ch))) {
		                hasChannel = true;
		            }
		        }
		        if (!hasChannel) {
		            if (CalibrationController.instance == null) {
		                // The second null test under the class lock stops two threads from both
		                // creating an instance.
		                synchronized (CalibrationController.class) {
		                    if (CalibrationController.instance == null) {
		                        CalibrationController.instance = new CalibrationController();
		                    }
		                }
		            }
		        }
		        if (!hasChannel) {
                    ScopeController6.getInstance();
                }
		    }
		    controller.isChannelActive(ch);
		}
	}

	/**
	 * Sends the current channel configuration and applies the block delay.
	 */
	public static void sendTriggerConfig() {
		FpgaController ctrl = FpgaController.getInstance();
		ChannelConfig2.getInstance();
		DeviceProtocol.getInstance().sendCommandB(ChannelConfig2.buildChannelConfig());
		// The flush delay is 100 once the controller is initialized and 0 before that.
		int delay = ctrl.initialized ? 100 : 0;
		ctrl.flushBlockDelay(delay);
	}

	/**
	 * Sends the channel configuration, first with only the changed masked bits
	 * and then with the mask set, and ends by throwing
	 * UnsupportedOperationException.
	 */
	public static void writeGain() throws InterruptedException {
		FpgaController.getInstance();
		ChannelConfig2 cfg = ChannelConfig2.getInstance();
		DeviceProtocol dev = DeviceProtocol.getInstance();
		// With mask 0xC0C0C0C0 and a new word of 0x40000001, diff is 0x40000000; if the stored
		// state has the same masked bits, diff becomes 0 and the first send is skipped.
		int mask = dev.isReady() ? 0xD1D1D1D1 : 0xC0C0C0C0;
		int newCfg = ChannelConfig2.buildChannelConfig();
		int diff = newCfg & mask;
		if ((cfg.state & mask) == diff)
			diff = 0;
		if (diff != 0) {
			dev.sendCommandB(diff & newCfg);
			try {
				// Waits 2 ms plus 400000 ns, a 2.4 ms gap between the two sends.
				Thread.sleep(2, 400000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// This send forces the masked bits on, but state keeps the unmasked word for the next
		// comparison.
		dev.sendCommandB(newCfg | mask);
		cfg.state = newCfg;
		FpgaController.getInstance();
		throw new UnsupportedOperationException("Method not decompiled: com.micsig.tbook.scope.fpga.FPGACommand.cmdAD_WrteGain():void");
	}

	/** Full FPGA initialization: init → level block → channel config → gain. */
	public static void runSequence() {
		try {
			// Phase 1: FPGA initial state
			initFpga();

			// Phase 1b: Level block update
			FpgaController ctrl = FpgaController.getInstance();
			ctrl.updateLevelBlock();
			// Here the delay before initialization is 25 rather than 0.
			int delay = ctrl.initialized ? 100 : 25;
			ctrl.flushBlockDelay(delay);

			// Phase 2: Channel configuration
			sendTriggerConfig();

			// Phase 3: Gain sequence
			writeGain();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

}
