/*
 * Drives a two-channel sampling device through listener on top of SoundEngine. The constructor
 * fills the rate and gain tables, builds reusable device-command tasks, initializes the base and
 * pushes stored per-channel settings. Most setter overrides post or enqueue tasks on taskQueue
 * instead of acting at once, and the static base* helpers let other classes reach the base
 * implementations. canStart chooses which read tasks to queue. processBuffer reads interleaved
 * byte pairs, averages them into float samples for both channels, feeds the analyzer and
 * re-enqueues the next read.
 */
package com.mideto;

import android.os.Process;

public class BoardController extends SoundEngine {

	public boolean monoFlag;
	public boolean pendingRefresh = false;
	public DelayedTask deferredTask;

	public volatile double gainFactor = 0.5;

	/**
	 * Bytes requested per read and walked by processBuffer; it must not exceed pcmBuffer's length,
	 * which is the same 131072 here.
	 */
	public volatile int bufferSize = 16384 << 3;
	/**
	 * Trigger level as a pixel row, held within 6..250 by setLevel and packed into the high byte
	 * by applyGainSettings.
	 */
	public volatile int frameLength2 = 0;

	public byte[] scratchBytes = new byte[1];
	public byte[] pcmBuffer = new byte[16384 << 3];
	public volatile int blockIndex;
	public volatile boolean highResEnabled = true;

	public BoardController(ScopeController5 handle) {
		super();
		gainEnabled = true;
		enabled = false;
		autoMode = true;
		maxLevel = 4;
		frameLength = 4096;

		modelCode = 466336116;

		// Entries ascend by frequency, and the 5e6 and 1e7 rates each appear twice with different
		// weight and step; canStart and processBuffer compare the selected entry's frequency with
		// 500000 and 1e6.
		selectRange(new ChannelRange[]{
				new ChannelRange(781.25, 4, 64, 1),
				new ChannelRange(1562.5, 4, 32, 1),
				new ChannelRange(3125.0, 4, 16, 1),
				new ChannelRange(6250.0, 4, 8, 1),
				new ChannelRange(12500.0, 4, 4, 1),
				new ChannelRange(25000.0, 4, 2, 1),
				new ChannelRange(50000.0, 4, 1, 1),
				new ChannelRange(125000.0, 36, 1, 1),
				new ChannelRange(250000.0, 68),
				new ChannelRange(500000.0, 100),
				new ChannelRange(625000.0, 12, 1),
				new ChannelRange(1250000.0, 8, 8),
				new ChannelRange(2500000.0, 8, 4),
				new ChannelRange(5000000.0, 0, 16),
				new ChannelRange(5000000.0, 8, 2),
				new ChannelRange(10000000.0, 0, 8),
				new ChannelRange(10000000.0, 8, 1),
				new ChannelRange(20000000.0, 0, 4),
				new ChannelRange(40000000.0, 0, 2),
				new ChannelRange(80000000.0, 0, 1)
		}, 625000, 10000000);

		if (OscDevice.getOscVersion() >= 20713) {
			// The newer table has seven bands with weights 7 down to 1, and the older one has six
			// with weights 6 down to 1; updateFilterConfig switches on these weights.
			bands = new ChannelRange[]{new ChannelRange(0.1, 7),
					new ChannelRange(0.25, 6),
					new ChannelRange(0.5, 5),
					new ChannelRange(1.0, 4),
					new ChannelRange(2.5, 3),
					new ChannelRange(5.0, 2),
					new ChannelRange(10.0, 1)};
		} else {
			bands = new ChannelRange[]{new ChannelRange(0.1, 6),
					new ChannelRange(0.25, 5),
					new ChannelRange(0.50, 4),
					new ChannelRange(1.0, 3),
					new ChannelRange(2.0, 2),
					new ChannelRange(5.0, 1)};
		}

		// These tasks are reused: processBuffer re-enqueues mainTask or pollTask, onStop enqueues
		// extraTask, and canStart may replace mainTask and pollTask.
		mainTask = new DelayedTask(5, new DeviceCommandTask(this, 1), 0);
		pollTask = new DelayedTask(51, new DeviceCommandTask(this, 2), 0);
		deferredTask = new DelayedTask(51, new DeviceCommandTask(this, 3), 1);
		extraTask = new DelayedTask(4, new DeviceCommandTask(this, 4), 0);
		init(handle, 2, 8, null, 0);

		// With empty settings, the overridden setSize applies calibration (1903) in highResMode or
		// resets settings (1902) before the base setSize runs.
		if (settings.isZero()) {
			if (highResMode) {
				setSize(1903);
			} else {
				setSize(1902);
			}
		}

		// Calls the base setChannelGain directly, so stored gains apply now instead of being
		// posted like the override does.
		int i = 0;
		while (i < getBandValue(8)) {
			super.setChannelGain(i, settings.maxIndices[i]);
			applyBand(i, settings.modes[i], true);
			++i;
		}

		setRange(settings.defaultIndex);
		updateFilterConfig();
		setLevel(TriggerController.instance.scale);
		taskQueue.waitIdle();
		notifyEnabled = true;
	}

	public BoardController() {
	}

	@Override
	public final void setChannelGain(int channel, int rangeIndex) {
		// Out-of-range indices are dropped silently; the change itself happens later, when the
		// posted ScopeTask runs.
		if (rangeIndex < 0 || rangeIndex >= bands.length) {
			return;
		}

		synchronized (lock) {
			taskQueue.post(new ScopeTask(this, channel, rangeIndex, 1));
		}
	}

	@Override
	public final void setRange(int rangeIndex) {
		synchronized (lock) {
			taskQueue.post(new ViewUpdater(this, rangeIndex, 1));
		}
	}

	@Override
	public final void setViewIndex(int viewIndex) {
		// The argument is ignored, so view 0 is always selected.
		super.setViewIndex(0);
	}

	@Override
	public final void setScale(int scaleIndex) {
		taskQueue.enqueue(new DelayedTask(231, new ViewUpdater(this, scaleIndex, 0), 1));
	}

	@Override
	public final void setParam(double control, int paramCode) {
		super.setParam(control, paramCode);
		// Only code 52 goes further: it stores the value as gainFactor and enqueues BoardTask mode
		// 0.
		if (paramCode != 52) {
			return;
		}

		gainFactor = control;
		taskQueue.enqueue(new DelayedTask(23, new BoardTask(this, 0), 1));

	}

	@Override
	public final void setBand(int channel, int mode) {
		taskQueue.post(new ScopeTask(this, channel, mode, 0));
	}

	@Override
	public final void setLevel(double triggerValue) {
		// Clamps the pixel to 6..250 (300 becomes 250, 2 becomes 6), then converts it back
		// relative to halfCount, so the queued level matches a reachable row.
		frameLength2 = getCurrentChannel().toPixel(triggerValue, false);
		if (frameLength2 > 250) {
			frameLength2 = 250;
		}

		if (frameLength2 < 6) {
			frameLength2 = 6;
		}

		double v = getCurrentChannel().computeSample(frameLength2 - getCurrentChannel().halfCount);
		taskQueue.enqueue(new DelayedTask(231, new TriggerLevelTask(this, v, 0),
				1));
	}

	@Override
	public final void setFilter(int filterMode) {
		taskQueue.enqueue(new DelayedTask(231, new ViewUpdater(this, filterMode, 2), 1));
	}

	public final boolean applyGainSettings() {
		// The pixel goes in bits 8-15, bit 0 marks a nonzero trigger mode and bit 1 marks flags
		// equal to 1. For example, 130 with both set gives 0x8203. A gainFactor of exactly 0.0
		// then selects 4095, and anything else selects 32767. Only the first send's result is
		// returned.
		int value = (frameLength2 * 256) & 0xff00;
		if (TriggerController.instance.mode != 0) {
			value |= 1;
		}

		if (TriggerController.instance.flags == 1) {
			value |= 2;
		}

		boolean result = listener.sendControl(128, 231, value, 0);
		if (gainFactor == 0.0) {
			listener.sendControl(128, 23, 4095, 0);
		} else {
			listener.sendControl(128, 23, 32767, 0);
		}

		// Makes the next processBuffer call rerun canStart instead of reading.
		if (listener.isStopping()) {
			pendingRefresh = true;
		}

		return result;
	}

	@Override
	public final boolean canStart() {
		pendingRefresh = false;

		// At or below 500 kHz with trigger state 2, one DeviceCommandTask mode 0 runs. Otherwise
		// the high-res branch runs only when the setHighRes flag is on, the rate is at most 1e6
		// and highResMode is set. The method always returns true.
		if (getRanges()[rangeIndex].frequency <= 500000.0 && TriggerController.isState(2)) {
			taskQueue.enqueue(new DelayedTask(5, new DeviceCommandTask(this, 0), 0));
		} else {
			if (!FeatureFlags2.getBoolean2("setHighRes", false) || getRanges()[rangeIndex].frequency > 1e6 || !highResMode) {
				mainTask = new DelayedTask(5, new BoardTask(this, 3), 0);
				taskQueue.enqueue(pollTask);
			} else {
				pollTask = new DelayedTask(51, new BoardTask(this, 1), 0);
				mainTask = new DelayedTask(5, new BoardTask(this, 2), 0);
				listener.calibration.start2(this, blockSize, 0, 0);
				synchronized (lock) {
					taskQueue.enqueue(pollTask);
					taskQueue.enqueue(mainTask);
				}
			}
		}

		return true;
	}

	/**
	 * Builds one control word: the low byte is v2|v0 and the high byte is v1, taken from both
	 * channels' band weights. For example, on a newer device channel 0 weight 5 gives v0 2 and v1
	 * 1, and channel 1 weight 3 makes v1 5 and v2 0, which gives 0x0502.
	 */
	public final boolean updateFilterConfig() {
		int v = OscDevice.getOscVersion();
		ChannelRange[] vRanges = bands;
		ChannelState[] channels = this.channels;
		int v0 = 6;
		int v1 = 9;
		int v2 = 64;
		if (v >= 20713) {
			switch (vRanges[channels[0].value].weight) {
				case 1: {
					v0 = 0;
					break;
				}
				case 2: {
					v0 = 2;
					break;
				}
				case 3: {
					v0 = 4;
					break;
				}
				case 4: {
					break;
				}
				case 5: {
					v0 = 2;
					v1 = 1;
					break;
				}
				case 6: {
					v0 = 4;
					v1 = 1;
					break;
				}
				case 7: {
					v1 = 1;
					break;
				}
				default: {
					v0 = 0;
					v1 = 1;
				}
			}

			switch (bands[this.channels[1].value].weight) {
				case 2: {
					v1 |= 2;
					v2 = 0;
					break;
				}
				case 3: {
					v1 |= 4;
					v2 = 0;
					break;
				}
				case 4: {
					v1 |= 6;
					v2 = 0;
					break;
				}
				case 5: {
					v1 |= 2;
					break;
				}
				case 6: {
					v1 |= 4;
					break;
				}
				case 7: {
					v1 |= 6;
					break;
				}
				default: {
					v1 |= 0;
					v2 = 0;
					break;
				}
			}
		} else {
			switch (vRanges[channels[0].value].weight) {
				case 0:
				case 1: {
					v0 = 0;
					break;
				}
				case 2: {
					v0 = 2;
					break;
				}
				case 3: {
					v0 = 4;
					break;
				}
				case 4: {
					v0 = 2;
					v1 = 1;
					break;
				}
				case 5: {
					v0 = 4;
					v1 = 1;
					break;
				}
				case 6: {
					v0 = 6;
					v1 = 1;
					break;
				}
				default: {
					v0 = 0;
					v1 = 1;
				}
			}

			switch (bands[this.channels[1].value].weight) {
				case 2: {
					v1 |= 2;
					v2 = 0;
					break;
				}
				case 3: {
					v1 |= 4;
					v2 = 0;
					break;
				}
				case 4: {
					v1 |= 2;
					break;
				}
				case 5: {
					v1 |= 4;
					break;
				}
				case 6: {
					v1 |= 6;
					break;
				}
				default: {
					v2 = 0;
					v1 |= 0;
				}
			}
		}

		// A disabled channel 1 sets bit 4 of the high byte, 0x1000 in the word.
		if (!this.channels[1].enabled) {
			v1 |= 16;
		}

		return listener.sendControl(128, 36, v2 | v0 | (v1 << 8), 0);
	}

	public final void processBuffer() {
		if (pendingRefresh) {
			canStart();
			return;
		}

		if (!listener.isStopping()) {
			return;
		}

		Process.setThreadPriority(-20);
		// Above 500 kHz readFrame is used, otherwise readBlock; both fill pcmBuffer and return a
		// count.
		if (getRanges()[rangeIndex].frequency > 500000.0) {
			sampleIndex = listener.readFrame(pcmBuffer, bufferSize);
		} else {
			sampleIndex = listener.readBlock(pcmBuffer, bufferSize);
		}

		// A raw read of -1 ends acquisition whatever the blockSize.
		if (sampleIndex == -1) {
			listener.stopAcquisition();
			return;
		}

		// The count becomes a per-channel frame length: 131072 read with blockSize 4 gives 32768,
		// then 16384. sampleIndex is then reused as the byte cursor.
		sampleIndex /= blockSize;
		frameLength = sampleIndex / 2;
		sampleIndex = 0;
		if (monoFlag) {
			pcmBuffer[0] = pcmBuffer[2];
			pcmBuffer[1] = pcmBuffer[3];
		}

		outIndex = 0;
		channels[0].resetAccumulators();
		channels[1].resetAccumulators();
		analyzer.loadSettings();

		try {
			// Walks all bufferSize bytes whatever count was read, giving bufferSize / (2 *
			// blockSize) samples per channel; unsigned bytes are centred, so 200 becomes 72.
			while (sampleIndex < bufferSize) {
				peakA = 0;
				peakB = 0;

				// each output sample averages blockSize interleaved byte pairs
				for (blockIndex = 0; blockIndex < blockSize; ++blockIndex) {
					peakA += (pcmBuffer[sampleIndex++] & 255) - 128;
					peakB += (pcmBuffer[sampleIndex++] & 255) - 128;
				}

				peakA /= blockSize;
				peakB /= blockSize;
				floatBuffers[0][outIndex] = channels[0].computeSample(peakA);
				floatBuffers[1][outIndex] = channels[1].computeSample(peakB);
				// The analyzer sees only the channel selected by TriggerController's index.
				analyzer.processSample(floatBuffers[TriggerController.instance.index][outIndex]);
				++outIndex;
			}

			channels[0].computeStats(frameLength);
			channels[1].computeStats(frameLength);
			if (listener != null && listener.isStopping() && analyzer.isReady()) {
				listener.setSize(9);
			}

			SoundEngine.autoAdjustBand(this, channels[0], 0);
			SoundEngine.autoAdjustBand(this, channels[1], 0);
		} catch (NullPointerException e) {
			// a missing reference ends processing of this frame
		}

		// Queues the next read on the same frequency-chosen path, so the loop continues only while
		// isStopping holds.
		if (listener.isStopping()) {
			synchronized (lock) {
				if (getRanges()[rangeIndex].frequency > 500000.0) {
					taskQueue.enqueue(pollTask);
				} else {
					taskQueue.enqueue(mainTask);
				}
			}
		}
	}

	@Override
	public final void onStop() {
		taskQueue.enqueue(extraTask);
	}

	@Override
	public final void setSize(int value) {
		switch (value) {
			case 1902: {
				resetSettings();
				break;
			}
			case 1903: {
				CalibrationUtil.applyCalibration(this);
				break;
			}
		}

		super.setSize(value);
	}

	@Override
	public final ChannelRange[] getRanges() {
		// timebaseTable1 is returned only when highResMode, highResEnabled and the setHighRes flag
		// are all true.
		if (highResMode) {
			if (highResEnabled && FeatureFlags2.getBoolean2("setHighRes", false)) {
				return TimebaseTables.timebaseTable1;
			}

			return super.getRanges();
		}

		return super.getRanges();
	}

	// Let the task classes reach the base implementations.
	public static void baseSetRange(BoardController controller, int rangeIndex) {
		controller.superSetRange(rangeIndex);
	}

	public static void baseSetChannelGain(BoardController controller, int channel, int rangeIndex) {
		controller.superSetChannelGain(channel, rangeIndex);
	}

	public static void baseSetFilter(BoardController controller, int filterMode) {
		controller.superSetFilter(filterMode);
	}

	public static void baseSetLevel(BoardController controller, double triggerValue) {
		controller.superSetLevel(triggerValue);
	}

	public static void baseSetScale(BoardController controller, int scaleIndex) {
		controller.superSetScale(scaleIndex);
	}

	/**
	 * These private wrappers are needed because super calls can only be made from this class's own
	 * instance methods, not from the static helpers.
	 */
	private void superSetRange(int rangeIndex) {
		super.setRange(rangeIndex);
	}

	private void superSetChannelGain(int channel, int rangeIndex) {
		super.setChannelGain(channel, rangeIndex);
	}

	private void superSetFilter(int filterMode) {
		super.setFilter(filterMode);
	}

	private void superSetLevel(double triggerValue) {
		super.setLevel(triggerValue);
	}

	private void superSetScale(int scaleIndex) {
		super.setScale(scaleIndex);
	}
}
