/*
 * Drives acquisition for a two-channel device with four digital slots, L0 to L3. The constructor
 * picks the timebase table from the setHighRes preference and the band table from the device
 * version, builds the delayed tasks and applies saved settings. The overridden setters post or
 * enqueue tasks on taskQueue instead of changing state directly, while the static apply helpers
 * reach the superclass through private wrappers. canStart chooses which tasks run. decodeBlock
 * turns each buffer it reads into float samples and queues the next read while
 * listener.isStopping() holds. updateFlags and applyFilter pack state into control words.
 */
package com.mideto;

import java.util.Arrays;

public class SensorController extends SoundEngine {
	/**
	 * Trigger position in pixels, kept within 6..250 by setLevel and sent as the high byte by
	 * applyFilter.
	 */
	public volatile int ratio;
	/**
	 * Set through setParam index 52; applyFilter sends 4095 when it is exactly 0.0 and 32767
	 * otherwise.
	 */
	public volatile double zoomLevel;
	/**
	 * Bytes read per block and the end of the decode loop; applyRangeChange sets 2048 for ranges
	 * up to 500 kHz and 131072 above.
	 */
	public volatile int bufferSize;
	public final OffsetTable dataStore;
	public final SlotTable slotTable;
	public final byte[] scratch;
	public byte[] pcmBuffer = new byte[131584];
	public volatile float gain;
	/**
	 * Set when a range or filter change lands while listener.isStopping(); the next decodeBlock
	 * then calls canStart instead of decoding, and canStart clears it.
	 */
	public boolean stopPending;
	public final DelayedTask pauseTask;
	/**
	 * True for ranges above 500 kHz; decodeBlock then copies bytes 2 and 3 over bytes 0 and 1.
	 */
	public boolean wideBand;

	public SensorController(ScopeController5 handle) {
		bufferSize = 131584;
		stopPending = false;
		ratio = 0;
		zoomLevel = 0.5;
		scratch = new byte[1];
		gainEnabled = true;
		enabled = false;
		autoMode = true;
		maxLevel = 4;
		frameLength = 4096;
		modelCode = 346236612;
		dataStore = new OffsetTable(handle);
		if(PrefsStore.getBoolean2("setHighRes",false)) {
			selectRange(TimebaseTables.timebaseTable4, 625000.0, 10000000);
		} else {
			selectRange(TimebaseTables.timebaseTable3, 625000.0, 10000000);
		}
		// Newer versions get seven bands ending at 10.0 with weight 1, older ones six ending at
		// 5.0; updateFlags reads these weights with a separate table for each version.
		if(OscDevice.getOscVersion() >= 20713) {
			ChannelRange[] frequencyBandArr = new ChannelRange[7];
			frequencyBandArr[0] = new ChannelRange(0.1d, 7);
			frequencyBandArr[1] = new ChannelRange(0.25d, 6);
			frequencyBandArr[2] = new ChannelRange(0.5d, 5);
			frequencyBandArr[3] = new ChannelRange(1.0d, 4);
			frequencyBandArr[4] = new ChannelRange(2.5d, 3);
			frequencyBandArr[5] = new ChannelRange(5.0d, 2);
			frequencyBandArr[6] = new ChannelRange(10.0d, 1);
			bands = frequencyBandArr;
		} else {
			ChannelRange[] frequencyBandArr2 = new ChannelRange[6];
			frequencyBandArr2[0] = new ChannelRange(0.1d, 6);
			frequencyBandArr2[1] = new ChannelRange(0.25d, 5);
			frequencyBandArr2[2] = new ChannelRange(0.5d, 4);
			frequencyBandArr2[3] = new ChannelRange(1.0d, 3);
			frequencyBandArr2[4] = new ChannelRange(2.0d, 2);
			frequencyBandArr2[5] = new ChannelRange(5.0d, 1);
			bands = frequencyBandArr2;
		}
		// Task codes 0 to 3 become mainTask, pollTask, pauseTask and extraTask; canStart later
		// swaps in other codes for mainTask and pollTask.
		ProcessingTask task1 = new ProcessingTask(this, 0);
		mainTask = new DelayedTask(5, task1, 0);
		ProcessingTask task2 = new ProcessingTask(this, 1);
		pollTask = new DelayedTask(51, task2, 0);
		ProcessingTask task3 = new ProcessingTask(this, 2);
		pauseTask = new DelayedTask(51, task3, 1);
		ProcessingTask task4 = new ProcessingTask(this, 3);
		extraTask = new DelayedTask(4, task4, 0);
		init(handle, 2, 8, null, 0);
		TaskRunner runner = new TaskRunner(this, 4);
		slotTable = new SlotTable(4, runner);
		slotTable.setSlotLabel(0, "L0");
		slotTable.setSlotLabel(1, "L1");
		slotTable.setSlotLabel(2, "L2");
		slotTable.setSlotLabel(3, "L3");
		// Through the overridden setSize, 1903 applies calibration and 1902 resets settings before
		// the superclass call.
		if(settings.isZero()) {
			if(highResMode) {
				setSize(1903);
			} else {
				setSize(1902);
			}
		}
		gain = PrefsStore.getInt2("CU", 0);
		dataStore.setValue(1.0d, 21);
		// The bound goes through getBandValue, so a value held in dataStore for id 8 takes
		// precedence over the superclass value.
		for(int i = 0; ((double) i) < getBandValue(8); i++) {
			super.setChannelGain(i, settings.maxIndices[i]);
			applyBand(i, settings.modes[i], true);
		}
		setRange(settings.defaultIndex);
		updateFlags();
		setLevel(TriggerController.instance.scale);
		// Waits on the queue after the setters above have posted their tasks, and only then turns
		// on notifyEnabled.
		taskQueue.waitIdle();
		notifyEnabled = true;
	}

	/**
	 * Sends the range weight, with 0x10 added when channel 0 is not inverted (weight 3 gives
	 * 0x13). Only when the send succeeds are the buffer size, block size and range updated; on
	 * failure listener.setSize(200) is called and the range is left unchanged.
	 */
	public static void applyRangeChange(SensorController controller, int rangeIndex) {
		int rangeWeight = controller.getRanges()[rangeIndex].weight;
		int step = controller.getRanges()[rangeIndex].step;
		int cmd = rangeWeight;
		if(!controller.channels[0].inverted) {
			cmd = rangeWeight | 0x10;
		}
		if(controller.listener.sendControl(128, 148, cmd, 0)) {
			if(controller.getRanges()[rangeIndex].frequency <= 500000.0) {
				controller.bufferSize = 2048;
				controller.wideBand = false;
				if(PrefsStore.getBoolean2("setHighRes",false) && controller.highResMode) {
					// Slow high-res ranges get a parameter of 16384 / (2 * step); a step of 4
					// gives 2048.
					controller.setParam(16384 / (step * 2), 2);
				}
			} else {
				controller.bufferSize = 131072;
				controller.wideBand = true;
			}
			if(controller.getRanges()[rangeIndex].frequency == 2.5E08) {
				// The 2.5E08 range posts a StateUpdateTask for index 1 with value 2.
				controller.setBand(1, 2);
			}
			controller.superSetRange(rangeIndex);
			controller.blockSize = step;
			controller.updateFlags();
			controller.setBufferSizeCode(controller.getRanges()[rangeIndex].step);
			// A change made while acquiring sets stopPending, so the next decodeBlock restarts
			// through canStart.
			if(controller.listener.isStopping()) {
				controller.stopPending = true;
			}
			return;
		}
		controller.listener.setSize(200);
	}

	public static void applyFilterChange(SensorController controller, int filterMode) {
		controller.superSetFilter(filterMode);
		controller.applyFilter();
	}

	public static void applyChannelGain(SensorController controller, int channel, int gainSetting) {
		controller.superSetChannelGain(channel, gainSetting);
	}

	public static void applyLevel(SensorController controller, double level) {
		controller.superSetLevel(level);
	}

	public static void applyScale(SensorController controller, int scale) {
		controller.superSetScale(scale);
	}

	private void superSetChannelGain(int channel, int value) {
		super.setChannelGain(channel, value);
	}

	/**
	 * Values outside 0..bands.length-1 are dropped without any task; valid ones are posted under
	 * lock as a StateUpdateTask of kind 1.
	 */
	@Override
	public final void setChannelGain(int channel, int value) {
		if (value >= 0 && value < bands.length) {
			synchronized (lock) {
				StateUpdateTask task = new StateUpdateTask(this, channel, value, 1);
				taskQueue.post(task);
			}
		}
	}

	@Override
	public final void setBand(int index, int value) {
		StateUpdateTask task = new StateUpdateTask(this, index, value, 0);
		taskQueue.post(task);
	}

	/**
	 * Only values that dataStore.setValue rejects reach the superclass; index 52 also stores
	 * zoomLevel and enqueues task code 4.
	 */
	@Override
	public final void setParam(double value, int index) {
		if (!dataStore.setValue(value, index)) {
			super.setParam(value, index);
			if (index == 52) {
				zoomLevel = value;
				ProcessingTask task = new ProcessingTask(this, 4);
				DelayedTask delayed = new DelayedTask(23, task, 1);
				taskQueue.enqueue(delayed);
			}
		}
	}

	private void superSetRange(int index) {
		super.setRange(index);
	}

	@Override
	public final void setRange(int index) {
		synchronized (lock) {
			ScopeCommandTask task = new ScopeCommandTask(this, index, 1);
			taskQueue.post(task);
		}
	}

	@Override
	public final void setViewIndex(int i) {
		super.setViewIndex(0);
	}

	private void superSetLevel(double level) {
		super.setLevel(level);
	}

	/**
	 * Converts the level to a pixel, clamps it to 6..250 (300 becomes 250, 2 becomes 6), then
	 * converts back relative to halfCount and queues the result in a LevelTask.
	 */
	@Override
	public final void setLevel(double level) {
		ratio = getCurrentChannel().toPixel(level, false);
		if(ratio > 250) {
			ratio = 250;
		}
		if(ratio < 6) {
			ratio = 6;
		}
		double sample = getCurrentChannel().computeSample(ratio - getCurrentChannel().halfCount);
		LevelTask task = new LevelTask(this, sample, 2);
		DelayedTask delayed = new DelayedTask(231, task, 1);
		taskQueue.enqueue(delayed);
	}

	private void superSetFilter(int filterMode) {
		super.setFilter(filterMode);
	}

	@Override
	public final void setFilter(int filterMode) {
		ScopeCommandTask task = new ScopeCommandTask(this, filterMode, 0);
		DelayedTask delayed = new DelayedTask(231, task, 1);
		taskQueue.enqueue(delayed);
	}

	private void superSetScale(int scale) {
		super.setScale(scale);
	}

	@Override
	public final void setScale(int scale) {
		ThemeUpdateTask task = new ThemeUpdateTask(scale, 5, this);
		DelayedTask delayed = new DelayedTask(231, task, 1);
		taskQueue.enqueue(delayed);
	}

	/**
	 * Clears stopPending and picks tasks for the current range, returning true on every path. The
	 * 2.5E08 range and the default path enqueue pollTask (code 5) and keep code 6 or 10 as
	 * mainTask. Slow ranges in trigger state 2 enqueue only a one-off task 7. High-res ranges up
	 * to 1 MHz start calibration and enqueue tasks 8 and 9 together under lock.
	 */
	@Override
	public final boolean canStart() {
		stopPending = false;
		ProcessingTask task = new ProcessingTask(this, 5);
		pollTask = new DelayedTask(51, task, 0);
		if(getCurrentRange().frequency == 2.5E08) {
			ProcessingTask t = new ProcessingTask(this, 6);
			mainTask = new DelayedTask(5, t, 0);
			taskQueue.enqueue(pollTask);
			return true;
		}
		if(getRanges()[rangeIndex].frequency <= 500000.0) {
			if (TriggerController.isState(2)) {
				ProcessingTask t = new ProcessingTask(this, 7);
				taskQueue.enqueue(new DelayedTask(5, t, 0));
				return true;
			}
		}
		if(PrefsStore.getBoolean2("setHighRes",false) && getRanges()[rangeIndex].frequency <= 1E06 && highResMode) {
			ProcessingTask t = new ProcessingTask(this, 8);
			pollTask = new DelayedTask(51, t, 0);
			ProcessingTask t2 = new ProcessingTask(this, 9);
			mainTask = new DelayedTask(5, t2, 0);
			listener.calibration.start2(this, blockSize, 0, 0);
			synchronized (lock) {
				taskQueue.enqueue(pollTask);
				taskQueue.enqueue(mainTask);
			}
			return true;
		}
		ProcessingTask t = new ProcessingTask(this, 10);
		mainTask = new DelayedTask(5, t, 0);
		taskQueue.enqueue(pollTask);
		return true;
	}

	@Override
	public final void onStop() {
		taskQueue.enqueue(extraTask);
	}

	/**
	 * With stopPending set it restarts through canStart and returns. Otherwise it reads and
	 * decodes only while listener.isStopping() holds, at raised thread priority. It then enqueues
	 * pollTask for ranges above 500 kHz or mainTask for slower ones, which schedules the next
	 * read.
	 */
	public final void decodeBlock() {
		if (stopPending) {
			canStart();
			return;
		}
		if(listener.isStopping()) {
			android.os.Process.setThreadPriority(-20);
			byte[] buf = pcmBuffer;
			if(getRanges()[rangeIndex].frequency > 500000.0) {
				sampleIndex = listener.readFrame(buf, bufferSize);
			} else {sampleIndex = listener.readBlock(buf, bufferSize);}

			// The raw read result is checked for -1 before it is divided by blockSize.
			if(sampleIndex == -1) {
				listener.stopAcquisition();
				return;
			}
			// A read count of 2048 with blockSize 4 gives 512, and frameLength becomes half of
			// that, 256.
			sampleIndex /= blockSize;
			frameLength = sampleIndex/2;
			sampleIndex = 0;
			if (wideBand) {
				pcmBuffer[0] = pcmBuffer[2];
				pcmBuffer[1] = pcmBuffer[3];
			}
			outIndex = 0;
			boolean sync = slotTable.running;
			try {
				ChannelState ch0 = channels[0];
				// With the slot table running, the first byte of each pair is the analog sample
				// and channel 1 is not decoded.
				if (sync) {
					ch0.resetAccumulators();
					byte[] slotBuf = slotTable.buffer;
					Arrays.fill(slotBuf, (byte) 0);
					analyzer.loadSettings();
					double mono;
					// Each output sample averages blockSize byte pairs, each byte read unsigned
					// and centred by subtracting 128 (0xff gives 127, 0x00 gives -128); the loop
					// stops at bufferSize, not at the read count.
					while ((sampleIndex < bufferSize)) {
						mono = 0;
						for (int i = 0; i < blockSize; i++) {
							mono += (buf[sampleIndex++] & 0xff) - 128;
							sampleIndex++;
						}
						mono /= blockSize;
						floatBuffers[0][outIndex] = ch0.computeSample(mono);

						// the second byte of each pair carries the L0..L3 bits
						slotBuf[outIndex] |= (byte) ((buf[sampleIndex - 1]&0x40)>>6);
						// Together with the line above, 0x40 goes to bit 0, 0x80 to bit 1, 0x20 to
						// bit 2 and 0x10 to bit 3; only the last pair of each block is used.
						slotBuf[outIndex] |= (byte) ((buf[sampleIndex - 1]&0x80)>>6);
						slotBuf[outIndex] |= (byte) ((buf[sampleIndex - 1]&0x20)>>3);
						slotBuf[outIndex] |= (byte) ((buf[sampleIndex - 1]&0x10)>>1);

						analyzer.processSample(floatBuffers[TriggerController.instance.index][outIndex]);
						outIndex += 1;
					}
					ch0.computeStats(frameLength);
					// Once the analyzer reports ready during acquisition, listener.setSize(9) is
					// called.
					if (listener != null && listener.isStopping() && analyzer.isReady()) {
						listener.setSize(9);
					}
					autoAdjustBand(this,ch0,0);
				} else {
					ChannelState ch1 = channels[1];
					ch0.resetAccumulators();
					ch1.resetAccumulators();
					analyzer.loadSettings();
					double mono, chn;
					while ((sampleIndex < bufferSize)) {
						mono = chn = 0.0;
						for (int i = 0; i < blockSize; i++) {
							mono += (buf[sampleIndex++] & 0xff) - 128;
							chn += ((buf[sampleIndex++] & 0xff) - 128);
						}
						mono /= blockSize;
						chn /= blockSize;
						floatBuffers[0][outIndex] = ch0.computeSample(mono);
						floatBuffers[1][outIndex] = ch1.computeSample(chn);
						analyzer.processSample(floatBuffers[TriggerController.instance.index][outIndex]);
						outIndex += 1;
					}
					ch0.computeStats(frameLength);
					ch1.computeStats(frameLength);
					if (listener != null && listener.isStopping() && analyzer.isReady()) {
						listener.setSize(9);
					}
					autoAdjustBand(this,ch0,0);
					autoAdjustBand(this,ch1,0);
				}
			} catch (NullPointerException e) {
				if (listener.isStopping()) {
					synchronized (SensorController.this.lock) {
						if (getRanges()[rangeIndex].frequency > 500000.0) {
							taskQueue.enqueue(pollTask);
						} else {
							taskQueue.enqueue(mainTask);
						}
					}
				}
				return;
			}
			if(listener.isStopping()) {
				synchronized (lock) {
					if (getRanges()[rangeIndex].frequency > 500000.0) {
						taskQueue.enqueue(pollTask);
					} else {
						taskQueue.enqueue(mainTask);
					}
				}
			}
		}
	}

	/**
	 * Puts the flags in the high byte and the channel bits in the low byte: flag 1 means the slot
	 * table is stopped, 0x80 the 2.5E08 range, 0x10 channel 1 not inverted. Case fall-through
	 * matters: weight 2 sets 8 with ch0Bits 2, weight 5 only ch0Bits 2, and weight 4 sets 8 but
	 * keeps 6. Example: stopped, ch0 weight 2, ch1 weight 5 and not inverted give flags 0x1B and
	 * the word 0x1B42.
	 */
	public final boolean updateFlags() {
		int flags = !slotTable.running ? 1 : 0;
		if(getCurrentRange().frequency == 2.5E08) {
			flags |= 0x80;
		}
		int ch1Bits = 64;
		int ch0Bits = 6;
		if(OscDevice.getOscVersion() >= 20713) {
			switch (bands[channels[0].value].weight) {
				case 1:
					flags |= 8;
				default:
					ch0Bits = 0;
					break;
				case 2:
					flags |= 8;
				case 5:
					ch0Bits = 2;
					break;
				case 3:
					flags |= 8;
				case 6:
					ch0Bits = 4;
					break;
				case 4:
					flags |= 8;
					break;
				case 7:
					break;
			}
			// Weights 2 to 4 set flag bits 2, 4 or 6 and clear ch1Bits; 5 to 7 set the same bits
			// but keep ch1Bits at 64.
			switch (bands[channels[1].value].weight) {
				case 2:
					flags |= 2;
					ch1Bits = 0;
					break;
				case 3:
					flags |= 4;
					ch1Bits = 0;
					break;
				case 4:
					flags |= 6;
					ch1Bits = 0;
					break;
				case 5:
					flags |= 2;
					break;
				case 6:
					flags |= 4;
					break;
				case 7:
					flags |= 6;
					break;
				default:
					ch1Bits = 0;
					break;
			}
		} else {
			// Here 0 and 1 set 8 with ch0Bits 0, 2 sets 8 with 2, 3 sets 8 with 4, 4 and 5 give 2
			// and 4 without flag 8, and 6 keeps 6.
			int weight = bands[channels[0].value].weight;
			switch(weight) {
				case 0:
				case 1:
					flags |= 8;
				default:
					ch0Bits = 0;
					break;
				case 2:
					flags |= 8;
				case 4:
					ch0Bits = 2;
					break;
				case 3:
					flags |= 8;
				case 5:
					ch0Bits = 4;
					break;
				case 6:
					ch0Bits = 6;
					break;
			}
			// Here weights 2 and 3 clear ch1Bits, while 4, 5 and 6 set bits 2, 4 or 6 and keep 64.
			switch(bands[channels[1].value].weight) {
				case 2:
					flags |= 2;
					ch1Bits = 0;
					break;
				case 3:
					flags |= 4;
					ch1Bits = 0;
					break;
				case 4:
					flags |= 2;
					break;
				case 5:
					flags |= 4;
					break;
				case 6:
					flags |= 6;
					break;
				default:
					ch1Bits = 0;
					break;
			}
		}
		if (!channels[1].inverted) {
			flags |= 0x10;
		}
		int flagWord = (flags << 8) | ch0Bits | ch1Bits;
		return listener.sendControl(128, 36, flagWord, 0);
	}

	/**
	 * Puts ratio in the high byte, bit 0 when the trigger mode is nonzero and bit 1 when the
	 * trigger flags equal 1; ratio 128 with mode 1 gives 0x8001. Only the result of this first
	 * send is returned.
	 */
	public final boolean applyFilter() {
		int cmd = (ratio << 8) & 0xff00;
		if (TriggerController.instance.mode != 0) {
			cmd |= 1;
		}
		if (TriggerController.instance.flags == 1) {
			cmd |= 2;
		}
		boolean sent = listener.sendControl(128, 231, cmd, 0);
		double zoomClamped = zoomLevel;
		if (zoomClamped == 0.0) {
			listener.sendControl(128, 23, 4095, 0);
		} else {
			listener.sendControl(128, 23, 32767, 0);
		}
		if(listener.isStopping()) {
			stopPending = true;
		}
		return sent;
	}

	/**
	 * After command 51, ranges above 500 kHz continue with pauseTask and slower ones with
	 * mainTask.
	 */
	public final void finishTrack() {
		listener.sendControl(128, 51, 0, 0);
		if(getRanges()[rangeIndex].frequency > 500000.0) {
			taskQueue.enqueue(pauseTask);
		} else {
			taskQueue.enqueue(mainTask);
		}
	}

	/**
	 * Codes 1903 and 1902 first run calibration or a settings reset; every code, these two
	 * included, then goes to the superclass.
	 */
	@Override
	public final void setSize(int size) {
		switch(size) {
			case 1903:
				CalibrationUtil.applyCalibration(this);
				break;
			case 1902:
				resetSettings();
				break;
			default:
				break;
		}
		super.setSize(size);
	}

	@Override
	public final SlotTable getProvider() {
		return slotTable;
	}

	/**
	 * A non-negative value held in dataStore wins; otherwise id 5 returns the slot count and other
	 * ids fall back to the superclass.
	 */
	@Override
	public final double getBandValue(int id) {
		double value = dataStore.getValue(id);
		if (value >= 0.0d) {
			return value;
		}
		if(id == 5) {
			return slotTable.size;
		}
		return super.getBandValue(id);
	}

	/**
	 * timebaseTable4 is returned only when highResMode, autoMode and the setHighRes preference all
	 * hold; every other case uses the superclass table.
	 */
	@Override
	public final ChannelRange[] getRanges() {
		if(highResMode) {
			if(autoMode && PrefsStore.getBoolean2("setHighRes",false)) {
				return TimebaseTables.timebaseTable4;
			}
			return super.getRanges();
		}
		return super.getRanges();
	}
}
