/*
 * Drives a scope reached over ScopeConnection3. The constructor sets base defaults, a starting
 * band table, three delayed tasks and the poll timer, and only then opens the link. The first
 * header packet picks the sample-rate table, voltage bands, sample scaling and model identity from
 * DeviceHeader, loads calibration rows, and replays saved channel state. It then sets
 * notifyEnabled, so that setup runs only once. Setting changes are posted to taskQueue as command
 * tasks, and extraTask is scheduled ahead of them while the listener is stopping. writeShorts
 * turns each sample frame into block averages on channel 0, and every incoming packet touches
 * pollLoop.
 */
package com.mideto;

import com.mideto.hscope.MainActivity;
import java.util.Arrays;

/**
 * Device controller fed by ScopeConnection3. The band table is provisional until the first header
 * arrives through writeBytes type 0.
 */
public class NetScopeDevice extends SoundEngine implements SampleSink{
	/**
	 * Every command goes through this link, and getSource returns it. It is created and opened in
	 * the constructor and disconnected in release.
	 */
	public volatile ScopeConnection3 protocolLink;
	/**
	 * setParam and getBandValue consult this first. A true answer or a non-negative value from it
	 * takes priority over the base class.
	 */
	public final SampleRateController rangeCalculator;
	/**
	 * Parsed header state: firmware version, model, inputRange, flags, bufferSize and payload.
	 * writeBytes fills it through parseHeader and bases all of its table and scaling choices on
	 * it.
	 */
	public final DeviceHeader firmwareInfo;
	public final PeriodicTimer pollLoop;
	/**
	 * Set to 2 for header model 1 and to 1 for any other model, then passed to init.
	 */
	public volatile int modelId = 1;
	/**
	 * True only for inputRange 0. It is passed to toPixel and chooses how setLevel maps the
	 * clamped pixel back to a level.
	 */
	public boolean autoScale = true;
	/**
	 * writeShorts re-arms pollTask only when this equals 7.
	 */
	public volatile int lastCommand;
	/**
	 * Sized from the header bufferSize during setup.
	 */
	public byte[] rawBuffer;
	/**
	 * Trigger pixel that setLevel and setFilter always clamp to the range 8..4088.
	 */
	public int depthSamples;
	/**
	 * Set to the header bufferSize during setup and to totalSamples on each writeShorts call.
	 */
	public volatile int sampleCount;
	public volatile int bytesRead;
	/**
	 * 2 for inputRange 0 and 1 for inputRanges 1..5. writeShorts divides each block mean by it.
	 */
	public volatile int sampleDivisor = 2;
	/**
	 * Subtracted from every raw sample before averaging. It is 0 for inputRange 0 and 2048 for
	 * inputRanges 1..5.
	 */
	public volatile int offsetValue = 0;
	public volatile int lastSample;
	/**
	 * Holds handle.transport, the same transport the constructor hands to ScopeConnection3.
	 */
	public volatile UsbScopeDevice usageStats;

	/**
	 * The base-class fields are assigned first. Then come the band table, the tasks,
	 * rangeCalculator, the link and pollLoop, in that order.
	 */
	public NetScopeDevice(ScopeController5 handle, DeviceState s){

		modelCode = 0x0eb05341;
		listener = handle;
		usageStats = handle.transport;
		autoMode = false;
		maxLevel = 6;
		frameLength = 1000;
		gainEnabled = true;
		enabled = false;
		// Created before any header arrives. writeBytes later fills it through parseHeader.
		firmwareInfo = new DeviceHeader(this);

		// Default band table, used until a header reports firmware above 1 and swaps in a wider
		// table.
		selectRange(new ChannelRange[]{new ChannelRange(2976.25, 1, 16, 1), new ChannelRange(5952.5, 1, 8, 1), new ChannelRange(11905.0, 1, 4, 1), new ChannelRange(23810.0, 1, 2, 1),
						new ChannelRange(47620.0, 1, 1, 1), new ChannelRange(75000.0, 2, 1), new ChannelRange(150000.0, 3), new ChannelRange(300000.0, 4),
						new ChannelRange(450000.0, 5), new ChannelRange(600000.0, 6), new ChannelRange(900000.0, 7)},
				75000, 300000);

		// The three task slots are picked by the second AcquisitionTask4 argument: 0 for main, 1
		// for poll and 2 for extra.
		mainTask = new DelayedTask(5, new AcquisitionTask4(this, 0), 0);
		pollTask = new DelayedTask(3, new AcquisitionTask4(this, 1), 0);
		extraTask = new DelayedTask(4, new AcquisitionTask4(this, 2), 0);

		rangeCalculator = new SampleRateController(this);
		protocolLink = new ScopeConnection3(handle.transport, this,s);
		// OpenTask reads link.callback and silently returns when it is null, so the callback is
		// assigned before open.
		protocolLink.callback = new ApiCallback2(this, 6);
		pollLoop = new PeriodicTimer(this);

		// The link is opened last, because its replies call back into fields that must already be
		// assigned.
		protocolLink.open();
	}

	// Lets queued tasks reach the base implementation.
	public static void applyRange(NetScopeDevice device, int index) {
		// Goes through superSetRange, so the base setRange runs rather than this class's override,
		// which would only post another task.
		device.superSetRange(index);
	}

	public static void applyChannelGain(NetScopeDevice device, int i, int index) {
		// Uses the private bridge for the same reason: calling setChannelGain here would queue a
		// new DeferredAction instead of applying the gain.
		device.superSetChannelGain(i, index);
	}

	@Override
	public final void resetSettings() {
		// A single zero array is passed as both the second and third argument, so those two share
		// one instance.
		double[][] zero = new double[][] {new double[] {0, 0, 0, 0, 0}, new double[] {0, 0, 0, 0, 0}};
		settings.setPrimaryValues(new double[][] {new double[] {0, 0, 0, 0, 0}, new double[] {0, 0, 0, 0, 0}}, zero, zero);
		settings.setScales(new double[][] { new double[] { 1, 1, 1, 1, 1 }, new double[] { 1, 1, 1, 1, 1 } });
		// Sends command '\n' with value 0 at address 256 after the local tables are reset.
		protocolLink.sendCommand('\n', 0, 256, null);
	}

	@Override
	public final void setChannelGain(int i, int index) {
		// Out-of-range gain indices are dropped silently and queue nothing.
		if (index < 0 || index >= bands.length) return;
		// While acquisition is stopping, extraTask is scheduled before the command is queued.
		boolean restart = listener.isStopping();
		if (restart) {
			taskQueue.schedule(extraTask);
		}
		// setControl posts the same DeferredAction class with last argument 1. Here the last
		// argument is 0 and the arguments come in (index, channel) order.
		taskQueue.post(new DeferredAction(this, index, i, 0));
	}

	@Override
	public final void setBand(int i, int index) {
		boolean restart = listener.isStopping();
		if (restart) {
			taskQueue.schedule(extraTask);
		}
		// Unlike setChannelGain, this does not check the index against any table before queuing.
		taskQueue.post(new CommandTask(this, index, i, 0));
	}

	@Override
	public final void setControl(int ch, int value) {
		// A value equal to the current one is ignored, so no stop or command is issued.
		if (controls[ch].selected == value) return;
		boolean restart = listener.isStopping();
		if (restart) {
			// Unlike the other setters, this stops acquisition outright rather than scheduling
			// extraTask. controls[ch] has already been read, so an out-of-range ch throws before
			// this point.
			listener.stopAcquisition();
		}
		taskQueue.post(new DeferredAction(this, ch, value, 1));
	}

	@Override
	public final void setParam(double value, int index) {
		// A true result means rangeCalculator consumed the parameter, so the base class never sees
		// it.
		boolean restart = rangeCalculator.onControlChanged(value, index);
		if (restart) {
			return;
		}
		super.setParam(value, index);
	}

	@Override
	public final void setRange(int index) {
		boolean restart = listener.isStopping();
		if (restart) {
			taskQueue.schedule(extraTask);
		}
		// The change takes effect when the queue runs the task, not when this method returns.
		taskQueue.post(new IndexedTask(index, 2, this));
	}

	@Override
	public final void setViewIndex(int index) {
		super.setViewIndex(index);
		// Every view, level, filter and scale change re-sends the trigger command through
		// sendSettings.
		sendSettings();
	}

	@Override
	public final void setLevel(double level) {
		// Without a current channel, nothing is stored and no command is sent.
		if (getCurrentChannel() == null) {
			return;
		}
		// The trigger pixel is clamped to 8..4088, then the level is recomputed from the clamped
		// pixel. The effective level can therefore differ from the requested one.
		depthSamples = getCurrentChannel().toPixel(level, autoScale);
		if (depthSamples > 4088) depthSamples = 4088;
		if (depthSamples < 8) depthSamples = 8;
		// With autoScale the pixel is halved. For example, a pixel of 4088 is read at 2044.
		// Otherwise the pixel is shifted by the channel's halfCount.
		level = (float)(autoScale ? getCurrentChannel().computeSample(depthSamples/2) : getCurrentChannel().computeSample(depthSamples - getCurrentChannel().halfCount));
		// The base class receives the level recomputed from the clamped pixel and narrowed to
		// float, not the caller's value.
		super.setLevel((float)level);
		sendSettings();
	}

	@Override
	public final void setFilter(int value) {
		// Below 23000 in the active band, any nonzero filter is forced to 0.
		if (getRanges()[rangeIndex].frequency < 23000 && value != 0) {
			// For example, the starting band at 11905.0 forces the filter to 0, while the band at
			// 23810.0 keeps the requested value.
			value = 0;
		}
		// A nonzero filter recomputes the trigger pixel from the shared TriggerController scale,
		// clamped the same way as in setLevel.
		if (value != 0) {
			double level = TriggerController.instance.scale;
			depthSamples = getCurrentChannel().toPixel(level, autoScale);
			if (depthSamples > 4088) depthSamples = 4088;
			if (depthSamples < 8) depthSamples = 8;
		}
		super.setFilter(value);
		sendSettings();
	}

	@Override
	public final void setScale(int index) {
		super.setScale(index);
		sendSettings();
	}

	@Override
	public final boolean canStart() {
		// pollTask is scheduled only after header setup has set notifyEnabled, and starting is
		// never refused.
		if (notifyEnabled) {
			taskQueue.schedule(pollTask);
		}
		return true;
	}

	@Override
	public final void onStop() {
		// The null checks cover calls that arrive before either field has been assigned.
		if (taskQueue != null && extraTask != null) {
			taskQueue.schedule(extraTask);
		}
	}

	public final void sendSettings() {
		boolean restart;
		// Both bytes are read from the shared TriggerController.instance, so its mode and flags
		// must be updated before this call.
		byte trigger = 0;
		// Slope values outside 0..2 leave the trigger byte at 0.
		switch (TriggerController.instance.mode) {
			case 0: trigger = 0; break;
			case 1: trigger = 1; break;
			case 2: trigger = 2; break;
		}
		// Any nonzero flags value becomes filter byte 1.
		byte filter = TriggerController.instance.flags != 0 ? (byte) 1 : 0;
		restart = listener.isStopping();
		if (restart) {
			taskQueue.schedule(extraTask);
		}
		taskQueue.post(new TriggerCommandTask(this, trigger, filter));
	}

	@Override
	public final void setSize(int bufferSize) {
		// Codes 1901..1905 and 23 trigger device-side work first. Every code, matched or not, then
		// reaches super.setSize.
		switch (bufferSize) {
			case 1901: {
				// Codes 1901 and 23 are forwarded unchanged to the listener.
				listener.setSize(1901);
			} break;
			// 1902 falls through to 1903, so both reset the settings.
			case 1902: {}
			case 1903: {
				resetSettings();
			} break;

			case 1904: {
				// Writing the primary rows needs firmwareMajor 6 or higher. Older firmware only
				// reaches super.setSize.
				if (firmwareInfo.firmwareMajor < 6) break;

				// Each value takes two address bytes. Row 0 fills 0x10..0x18, and on model 1 row 1
				// continues at 0x1A.
				int address = 0x10;
				// toFixedShort packs each double into the 16-bit value written with command '\n'.
				double[] values = settings.getPrimaryRow(0);
				for (double value : values) {
					short packed = DeviceHeader.toFixedShort(value);
					protocolLink.sendCommand('\n', packed, address, null);
					// Each write sleeps 150 ms on the calling thread. Two five-value rows
					// therefore block for about 1.5 s.
					try { Thread.sleep(150); } catch (InterruptedException e) { e.printStackTrace(); }
					address += 2;
				}
				if (firmwareInfo.model == 1) {
					values = settings.getPrimaryRow(1);
					// Like the other loops, the second primary row is sent with a 150 ms pause
					// between writes.
					for (double value : values) {
						short packed = DeviceHeader.toFixedShort(value);
						protocolLink.sendCommand('\n', packed, address, null);
						try { Thread.sleep(150); } catch (InterruptedException e) { e.printStackTrace(); }
						address += 2;
					}
				}
			} break;

			case 1905: {
				// For inputRange 3, all five scale entries of the current channel are overwritten
				// with its fifth entry and saved. This happens before the firmware check, so it
				// applies on any firmware.
				if (firmwareInfo.inputRange == 3) {
					int ch = listener.sequencer.mode;
					double factor = settings.getScaleRow(ch)[4];
					double[] values = {factor, factor, factor, factor, factor};
					// A new array replaces scaleValues[ch], and save runs before any values are
					// sent to the device.
					settings.scaleValues[ch] = values;
					settings.save();
				}
				if (firmwareInfo.firmwareMajor < 6) break;
				// Scale rows start at 0x24. Row 0 covers 0x24..0x2C, and row 1 follows from 0x2E.
				int address = 0x24;
				double[] values = settings.getScaleRow(0);
				for (double value : values) {
					short packed = DeviceHeader.toFixedShort(value);
					protocolLink.sendCommand('\n', packed, address, null);
					try { Thread.sleep(150); } catch (InterruptedException e) { e.printStackTrace(); }
					address += 2;
				}
				if (firmwareInfo.model == 1) {
					values = settings.getScaleRow(1);
					for (double value : values) {
						short packed = DeviceHeader.toFixedShort(value);
						protocolLink.sendCommand('\n', packed, address, null);
						try { Thread.sleep(150); } catch (InterruptedException e) { e.printStackTrace(); }
						address += 2;
					}
				}
			} break;

			case 23: {
				listener.setSize(23);
			} break;
		}
		super.setSize(bufferSize);
	}

	@Override
	public final void writeBytes(byte[] data, int type, int length) {
		// Every incoming packet refreshes the poll loop, whatever its type.
		pollLoop.touch();

		switch (type) {
			// A type-0 packet with no length is ignored before any parsing.
			case 0: if (length < 1) return;

				// After setup has finished once, later headers only update firmwareInfo and do not
				// rebuild the configuration.
				if (notifyEnabled) {
					firmwareInfo.parseHeader(data, false);
					return;
				}

				// The header must parse and be at least 8 bytes long before anything below runs.
				if (!firmwareInfo.parseHeader(data, false) || data == null || length < 8) return;

				// Firmware 2 and above replaces the starting table. The firmware-5 branch below
				// may replace it again, and the last selectRange call wins.
				if (firmwareInfo.firmwareMajor > 1) {
					selectRange(new ChannelRange[]{new ChannelRange(1562.5, 1, 32, 1), new ChannelRange(3125.0, 1, 16, 1), new ChannelRange(6250.0, 1, 8, 1), new ChannelRange(12500.0, 1, 4, 1),
									new ChannelRange(25000.0, 1, 2, 1), new ChannelRange(50000.0, 1, 1), new ChannelRange(75000.0, 2, 1), new ChannelRange(100000.0, 3, 1),
									new ChannelRange(150000.0, 4), new ChannelRange(300000.0, 5),	new ChannelRange(450000.0, 6), new ChannelRange(600000.0, 7),
									new ChannelRange(900000.0, 8), new ChannelRange(1.8E06, 9)},
							100000, 300000);
				}

				// From firmware 5 on, the table depends on model, link mode and inputRange. Rates
				// of 1.8E06 and above appear only for inputRange 3 or for a model other than 0.
				if (firmwareInfo.firmwareMajor >= 5) {
					if (firmwareInfo.model == 0) {
						// Mode 1 on the link selects a separate band table family for model 0.
						boolean cn205_206_207 = protocolLink.mode == 1;
						if (cn205_206_207) {
							if (firmwareInfo.inputRange == 3) {
								// Firmware 11 and above differs only in the fourth band, which is
								// 12000.0 instead of 9803.92.
								if (firmwareInfo.firmwareMajor >= 11) {
									selectRange(new ChannelRange[]{new ChannelRange(1225.49, 0, 8, 1), new ChannelRange(2450.98, 0, 4, 1), new ChannelRange(4901.96, 0, 2, 1), new ChannelRange(12000.0, 0, 1, 1),
													new ChannelRange(50000.0, 1), new ChannelRange(75000.0, 2), new ChannelRange(100000.0, 3), new ChannelRange(150000.0, 4),
													new ChannelRange(225000.0, 5), new ChannelRange(450000.0, 6), new ChannelRange(900000.0, 8),	new ChannelRange(1.8E06, 10), new ChannelRange(2.57142857E06, 11)},
											100000, 300000);
								} else {
									selectRange(new ChannelRange[]{new ChannelRange(1225.49, 0, 8, 1), new ChannelRange(2450.98, 0, 4, 1), new ChannelRange(4901.96, 0, 2, 1), new ChannelRange(9803.92, 0, 1, 1),
													new ChannelRange(50000.0, 1), new ChannelRange(75000.0, 2), new ChannelRange(100000.0, 3), new ChannelRange(150000.0, 4),
													new ChannelRange(225000.0, 5), new ChannelRange(450000.0, 6), new ChannelRange(900000.0, 8),	new ChannelRange(1.8E06, 10), new ChannelRange(2.57142857E06, 11)},
											100000, 300000);
								}
							} else {
								selectRange(new ChannelRange[]{ new ChannelRange(9803.92, 0, 1, 1), new ChannelRange(50000.0, 1), new ChannelRange(75000.0, 2), new ChannelRange(100000.0, 3),
									new ChannelRange(150000.0, 4), new ChannelRange(225000.0, 5), new ChannelRange(450000.0, 6), new ChannelRange(900000.0, 8)}, 100000, 300000);
							}
						} else {
							if (firmwareInfo.inputRange == 3) {
								selectRange(new ChannelRange[]{new ChannelRange(1562.5, 1, 32, 1), new ChannelRange(3125.0, 1, 16, 1), new ChannelRange(6250.0, 1, 8, 1), new ChannelRange(12500.0, 1, 4, 1),
												new ChannelRange(25000.0, 1, 2, 1), new ChannelRange(50000.0, 1, 1, 1), new ChannelRange(75000.0, 2, 1, 1), new ChannelRange(100000.0, 3, 1, 1),
												new ChannelRange(150000.0, 4), new ChannelRange(225000.0, 5),	new ChannelRange(450000.0, 6), new ChannelRange(600000.0, 7),
												new ChannelRange(900000.0, 8), new ChannelRange(1.8E06, 10), new ChannelRange(2.57142857E06, 11)},
										100000, 300000);
							} else {
								selectRange(new ChannelRange[]{new ChannelRange(1562.5, 1, 32, 1), new ChannelRange(3125.0, 1, 16, 1), new ChannelRange(6250.0, 1, 8, 1), new ChannelRange(12500.0, 1, 4, 1),
												new ChannelRange(25000.0, 1, 2, 1), new ChannelRange(50000.0, 1, 1, 1), new ChannelRange(75000.0, 2, 1, 1), new ChannelRange(100000.0, 3, 1, 1),
												new ChannelRange(150000.0, 4), new ChannelRange(225000.0, 5),	new ChannelRange(450000.0, 6), new ChannelRange(900000.0, 8)},
										100000, 300000);
							}
						}
					} else {
						selectRange(new ChannelRange[]{new ChannelRange(1562.5, 1, 32, 1), new ChannelRange(3125.0, 1, 16, 1), new ChannelRange(6250.0, 1, 8, 1), new ChannelRange(12500.0, 1, 4, 1),
										new ChannelRange(25000.0, 1, 2, 1), new ChannelRange(50000.0, 1, 1, 1), new ChannelRange(75000.0, 2, 1, 1), new ChannelRange(100000.0, 3),
										new ChannelRange(150000.0, 4), new ChannelRange(225000.0, 5),	new ChannelRange(450000.0, 6), new ChannelRange(600000.0, 7),
										new ChannelRange(900000.0, 8), new ChannelRange(1.8E06, 10), new ChannelRange(2.57142857E06, 11)},
								100000, 300000);
					}
				}

				// The header bufferSize sets both sampleCount and the rawBuffer length.
				int sampleSize = firmwareInfo.bufferSize;
				sampleCount = sampleSize;
				// rawBuffer is sized from the frame size reported in the header.
				rawBuffer = new byte[sampleCount];

				// Model 1 gets the second model code and id 2. Every other model keeps the
				// constructor's modelCode and gets id 1.
				if (firmwareInfo.model == 1) {
					modelCode = 0x227ECF03;
					deviceId = hexToString("4853313032");
					modelId = 2;
				} else {
					deviceId = hexToString("4853313031");
					modelId = 1;
				}

				// Input ranges other than 0..5 keep the previous voltage ranges, divisor and
				// offset.
				switch (firmwareInfo.inputRange) {
					case 0: {
						// inputRange 0 leaves raw samples unshifted and halves the block mean.
						// With autoScale true, setLevel also halves the pixel.
						bands = new ChannelRange[] {new ChannelRange(20.0, 3)};
						autoScale = true;
						sampleDivisor = 2;
						offsetValue = 0;
					} break;
					case 1: {
						bands = new ChannelRange[] {new ChannelRange(5.0, 3)};
						autoScale = false;
						// With divisor 1 and offset 2048, samples are centred at zero. For
						// example, a raw value of 3072 gives 1024.
						sampleDivisor = 1;
						offsetValue = 2048;
					} break;
					case 2: {
						bands = new ChannelRange[] {new ChannelRange(15.0, 3)};
						autoScale = false;
						sampleDivisor = 1;
						offsetValue = 2048;
					} break;
					case 3: {
						// Five voltage bands here, so setChannelGain accepts indices 0..4. The
						// other ranges accept only 0, or 0..1.
						bands = new ChannelRange[] {new ChannelRange(0.46875, 8), new ChannelRange(1.5, 6), new ChannelRange(3.75, 3), new ChannelRange(7.5, 2), new ChannelRange(15.0, 1)};
						autoScale = false;
						sampleDivisor = 1;
						offsetValue = 2048;
					} break;
					case 4: {
						bands = new ChannelRange[] {new ChannelRange(5.0, 2), new ChannelRange(15.0, 1)};
						autoScale = false;
						sampleDivisor = 1;
						offsetValue = 2048;
					} break;
					case 5: {
						bands = new ChannelRange[] {new ChannelRange(30.0, 3)};
						autoScale = false;
						sampleDivisor = 1;
						offsetValue = 2048;
					} break;
				}

				// Bit 0 of the header flags sets autoMode.
				autoMode = (firmwareInfo.flags & 0x01) != 0;

				// From firmware 10 onward the record size field sits at byte 16; before that it
				// sits at byte 8. A zero first byte means nothing is sent.
				if (firmwareInfo.firmwareMajor > 9) {
					// The length check guards only the first byte. Arrays.copyOfRange pads with
					// zeros when fewer than eight bytes follow.
					if (data.length > 16 && data[16] != 0) {
						byte[] recSize = Arrays.copyOfRange(data, 16, 16+8);
						// One is added to the decoded count. For example, a decoded 65535 becomes
						// 65536 and is sent as halves 1 and 0.
						int recSamples = MainActivity.getInstance().decodeCount(recSize, 8) + 1;
						// The count is split into two 16-bit halves. For example, 70000 is sent as
						// 1 and 4464.
						protocolLink.sendCommand('\0', (recSamples >> 16) & 0xffff, recSamples & 0xffff, null);
					}
				} else {
					if (data.length > 8 && data[8] != 0) {
						byte[] recSize = Arrays.copyOfRange(data, 8, 8+8);
						int recSamples = MainActivity.getInstance().decodeCount(recSize, 8) + 1;
						protocolLink.sendCommand('\0', (recSamples >> 16) & 0xffff, recSamples & 0xffff, null);
					}
				}

				// init runs only after the tables, scaling and identity are settled, and it
				// receives the same header bytes and length.
				init(listener, modelId, 12, data, length);

				// The payload holds 40 bytes of 2-byte values. Bytes 0..19 are primary values for
				// two channels, and bytes 20..39 are scales.
				if (firmwareInfo.payload != null) {
					byte[] offsets = firmwareInfo.payload;
					// A single zero array is passed as both the second and third argument, as in
					// resetSettings.
					double[][] vals0 = new double[][] {new double[] {0, 0, 0, 0, 0}, new double[] {0, 0, 0, 0, 0}};
					double[][] vals1 = new double[][] {new double[] {DeviceHeader.readVoltage(offsets, 0), DeviceHeader.readVoltage(offsets, 2), DeviceHeader.readVoltage(offsets, 4), DeviceHeader.readVoltage(offsets, 6), DeviceHeader.readVoltage(offsets, 8)},
							new double[] {DeviceHeader.readVoltage(offsets, 10), DeviceHeader.readVoltage(offsets, 12), DeviceHeader.readVoltage(offsets, 14), DeviceHeader.readVoltage(offsets, 16), DeviceHeader.readVoltage(offsets, 18)}};
					double[][] scales = new double[][] {new double[] {DeviceHeader.readVoltage(offsets, 20), DeviceHeader.readVoltage(offsets, 22), DeviceHeader.readVoltage(offsets, 24), DeviceHeader.readVoltage(offsets, 26), DeviceHeader.readVoltage(offsets, 28)},
							new double[] {DeviceHeader.readVoltage(offsets, 30), DeviceHeader.readVoltage(offsets, 32), DeviceHeader.readVoltage(offsets, 34), DeviceHeader.readVoltage(offsets, 36), DeviceHeader.readVoltage(offsets, 38)}};
					((SoundEngine) firmwareInfo.host).settings.setPrimaryValues(vals1, vals0, vals0);
					((SoundEngine) firmwareInfo.host).settings.setScales(scales);
				}

				// Channel state is replayed from saved settings before notifyEnabled is set, which
				// blocks re-entry on later headers.
				for (int ch = 0; ch < getBandValue(8); ch++) {
					// These calls go through the overrides, so each one posts a task instead of
					// applying at once. A saved gain index outside the voltage bands is dropped.
					setChannelGain(ch, settings.maxIndices[ch]);
					setBand(ch, settings.modes[ch]);
				}
				setRange(settings.defaultIndex);
				// setFilter(0) also calls sendSettings, so the trigger command is queued after the
				// replayed channel tasks.
				setFilter(0);
				notifyEnabled = true;
				listener.setState(5);
			break;

			case 0xf0: {
				// Status packets are acted on only before setup has completed.
				if (!notifyEnabled) {
					protocolLink.readState(new CallbackAdapter2(this, 23));
				}
			} break;
		}
	}

	@Override
	public final void writeShorts(short[] samples, int totalSamples) {
		pollLoop.touch();
		// In stopping mode with state not 2, the poll is re-armed only after command 7.
		if (listener.isStopping() && state != 2 && lastCommand == 7) {
			taskQueue.schedule(pollTask);
		}
		// outIndex restarts at zero, so each call overwrites the output buffers from their start.
		outIndex = 0;
		sampleCount = totalSamples;
		// Integer division. For example, 4000 samples with a blockSize of 4 give 1000 averaged
		// points.
		frameLength = sampleCount / blockSize;
		channels[0].resetAccumulators();
		// Samples are averaged in blocks of blockSize. A trailing partial block would read past
		// totalSamples, so the count must be a multiple of blockSize.
		for (mode = 0; mode < sampleCount; ) {
			blockOffset = 0;
			peakA = 0;
			for (sampleIndex = 0; sampleIndex < blockSize; sampleIndex++) {
				lastSample = samples[mode];
				// peakA sums the offset-corrected samples. With offset 2048, samples 3072 and 1024
				// add up to 0.
				peakA += (lastSample - offsetValue);
				mode++;
			}
			// The block mean is divided by sampleDivisor. For example, a mean of 1000 with divisor
			// 2 gives 500.
			peakB = peakA / (double)blockSize / sampleDivisor;
			floatBuffers[0][outIndex] = channels[0].computeSample(peakB);
			// The short buffer keeps the scaled mean truncated toward zero, while the float buffer
			// gets the computeSample result.
			shortBuffers[0][outIndex] = (short)peakB;
			outIndex++;
		}
		// Stats are computed over the frameLength points just written.
		channels[0].computeStats(frameLength);
		if (listener != null && listener.isStopping()) {
			listener.setSize(9);
		}
		SoundEngine.autoAdjustBand(this, channels[0], 0);
	}

	@Override
	public final DeviceTransport getSource() {
		return protocolLink;
	}

	@Override
	public final void release() {
		protocolLink.disconnect();
		if (pollLoop != null) {
			pollLoop.stop();
		}
		super.release();
	}

	@Override
	public final String getInfoText() {
		DeviceHeader firmwareInfo = this.firmwareInfo;
		String deviceName = this.deviceId;
		// For example, major 3, minor 1 and recordLength 255 give "Firmware v.3.1 (0xff)" after
		// the device name and a <br/> break.
		return deviceName + " Oscilloscope<br/>Firmware v." + firmwareInfo.firmwareMajor + "." + firmwareInfo.firmwareMinor +
				" (0x" + Integer.toHexString(firmwareInfo.recordLength) + ")";
	}

	@Override
	public final double getBandValue(int which) {
		// Zero counts as supplied, so only strictly negative values fall through to the base
		// class.
		double value = rangeCalculator.getValue(which);

		// A negative result from rangeCalculator means it does not supply this value, so the base
		// class does.
		return (value >= 0) ? value : super.getBandValue(which);
	}

	private void superSetRange(int index) {
		super.setRange(index);
	}

	private void superSetChannelGain(int i, int index) {
		super.setChannelGain(i, index);
	}
}
