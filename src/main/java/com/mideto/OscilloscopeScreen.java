/*
 * Drives a network oscilloscope on top of SoundEngine. The constructor parses a saved device
 * header into deviceInfo; on success it builds a ScopeSetup and a Processor and starts a
 * TaskThread, otherwise it asks the listener to reset the device. Gain, band and range changes are
 * queued on taskQueue as runnables, and extraTask is cancelled first while the listener is
 * stopping. The first setSize(5) does one-time setup: timers, band and range tables chosen by the
 * static modelCode2 and by activeCount, channel state from settings, then starting the queue.
 */
package com.mideto;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

public class OscilloscopeScreen extends SoundEngine {
	
	public volatile int sampleCounter;
	/**
	 * False from the constructor; setSize(5) sets it true only for the 6B54DFAC model.
	 */
	public volatile boolean resumable;
	/**
	 * Both stay null when the constructor's header parse fails; release checks for that.
	 */
	public volatile ScopeSetup acquisition = null;
	public volatile Processor stream = null;
	/**
	 * Parsed device header, or null when parsing failed; getInfoText reads its version, IP and MAC
	 * fields.
	 */
	public volatile SessionState deviceInfo;
	/**
	 * Static, so one value serves every instance; a value matching none of the four model codes
	 * leaves the tables and the name suffix unset.
	 */
	static public String modelCode2 = "";

	// Constructor
	public OscilloscopeScreen(ScopeController5 listener) {
		notifyEnabled = false;
		modelCode = 0x11744C3F;
		this.listener = listener;
		this.resumable = false;
		maxLevel = 6;
		frameLength = 1600;
		gainEnabled = true;
		enabled = false;
		
		// Hex text stored under foscConfig is turned into bytes and parsed as the device header.
		byte[] array = ByteUtils.hexToBytes(FeatureFlags2.getString2("foscConfig", ""));
		SessionState parser = new SessionState();
		deviceInfo = PacketCodec.parseHeader(array, array.length, parser) ? parser : null;
		
		// On failure construction stops here: no status UI update, no acquisition or stream, no
		// TaskThread.
		if (deviceInfo == null) {
			this.listener.resetDevice();
			return;
		}
		MainActivity.updateDrawRect(R.string.text_starting_device, 1, 3, null);
		MainActivity.notifyIndexChanged(1);
		acquisition = new ScopeSetup();
		stream = new Processor();
		// acquisition is initialised before it is handed to stream.init along with this screen.
		acquisition.init(deviceInfo.startTime, deviceInfo.status);
		stream.init(deviceInfo.startTime, deviceInfo.index, this, acquisition);
		new TaskThread(this, 6).start();
	}

	/**
	 * Applies a range at once instead of queueing: sends it with the channel's band weight, then
	 * calls the inherited setChannelGain through superSetChannelGain, since the override here
	 * would only schedule another ScopeRunnable.
	 */
	public static void setChannelRange(OscilloscopeScreen screen, int channel, int range) {
		int band = screen.bands[channel].weight;
		screen.stream.sendRangeCommand(range, band);
		screen.superSetChannelGain(range, channel);
		if (screen.listener.isStopping())
			screen.taskQueue.cancel(screen.pollTask);
	}

	@Override
	public final void resetSettings() {
		// Primary values become zero and scales one, in four rows of six; the same zero array d is
		// passed as both of the last two arguments.
		double d[][] = {{0, 0, 0, 0, 0, 0},{0, 0, 0, 0, 0, 0},{0, 0, 0, 0, 0, 0},{0, 0, 0, 0, 0, 0}};
		settings.setPrimaryValues(
		new double[][] {{0, 0, 0, 0, 0, 0},{0, 0, 0, 0, 0, 0},{0, 0, 0, 0, 0, 0},{0, 0, 0, 0, 0, 0}},
		d, d);
		settings.setScales(
		new double[][] {{1, 1, 1, 1, 1, 1},{1, 1, 1, 1, 1, 1},{1, 1, 1, 1, 1, 1},{1, 1, 1, 1, 1, 1}});
	}

	@Override
	public final void setChannelGain(int gain, int index) {
		// An index outside bands is dropped silently and nothing is queued.
		if (index < 0 || index >= bands.length) return;
		if (listener.isStopping())
			taskQueue.cancel(extraTask);
		// ScopeRunnable gets index before gain with mode 0; setBand passes them the other way
		// round with mode 1.
		taskQueue.schedule(new ScopeRunnable(this, index, gain, 0));
	}

	@Override
	public final void setBand(int gain, int index) {
		// Index 1 skips the queue and is applied at once through applyBand with true as last
		// argument.
		if (index == 1) {
			applyBand(gain, index, true);
			return;
		}
		// Unless highResMode is on, only gains of 0 or below are accepted; a positive gain is
		// ignored.
		if (!highResMode && gain > 0) return;
		if (listener.isStopping())
			taskQueue.cancel(extraTask);
		taskQueue.schedule(new ScopeRunnable(this, gain, index, 1));
	}

	@Override
	public final void setRange(int range) {
		if (listener.isStopping())
			taskQueue.cancel(extraTask);
		// The range change runs later as a DeferredTask of kind 6 on the same queue.
		taskQueue.schedule(new DeferredTask(range, 6, this));
	}

	@Override
	public final boolean canStart() {
		// Once setup has run, each start check cancels pollTask; the answer is always true.
		if (notifyEnabled)
			taskQueue.cancel(pollTask);
		return true;
	}

	@Override
	public final void onStop() {
		// extraTask exists only after setSize(5), and taskQueue is checked too.
		if (taskQueue != null && extraTask != null)
			taskQueue.cancel(extraTask);
	}

	/**
	 * Chooses a ChannelRange table by model code and channel count and passes it to selectRange
	 * with 10000 and 10000. activeCount 0 counts as one channel; more than 4 channels or an
	 * unknown code leaves the current table. Example: code 4B56DFAC with two channels gives 17
	 * entries from 2500 to 1000000.
	 */
	public final void selectBandTable() {
		if (modelCode2.equals("00000000")) {
			int activeCount = this.activeCount;
			if (activeCount == 0 || activeCount == 1) { // single CH
				// 15 entries, starting at 1250 and 1000 and ending at 150000.
				selectRange(new ChannelRange[] { 
				
				new ChannelRange(1250, 28, 8), new ChannelRange(1000, 28, 10, 1), 
				new ChannelRange(2500, 28, 4), new ChannelRange(2500, 28, 4, 1), 
				new ChannelRange(5000, 28, 2), new ChannelRange(5000, 28, 2, 1),
				new ChannelRange(10000, 28), new ChannelRange(12500, 25, 4, 1), 
				new ChannelRange(20000, 27), new ChannelRange(25000, 25, 2, 1), 
				new ChannelRange(50000, 25), new ChannelRange(50000, 25, 1, 1), 
				new ChannelRange(100000, 24), new ChannelRange(100000, 24, 1, 1),
				new ChannelRange(150000, 23)
				},

				10000, 10000);
			} else if (activeCount == 2) { // two CH
				// 11 entries; each value up to 25000 appears in both the three- and four-argument
				// form, then one 50000.
				selectRange(new ChannelRange[] { 
				
				new ChannelRange(2500, 28, 4, 1), new ChannelRange(2500, 28, 4),
				new ChannelRange(5000, 28, 2, 1), new ChannelRange(5000, 28, 2),
				new ChannelRange(10000, 28, 1, 1), new ChannelRange(10000, 28),
				new ChannelRange(20000, 27, 1, 1), new ChannelRange(20000, 27), 
				new ChannelRange(25000, 26, 1, 1), new ChannelRange(25000, 26),
				new ChannelRange(50000, 25)
				},

				10000, 10000);
			} else if (activeCount == 3 || activeCount == 4) { // > two CH
				selectRange(new ChannelRange[] { 
				
				new ChannelRange(2500, 28, 4), new ChannelRange(2500, 28, 4, 1), 
				new ChannelRange(5000, 28, 2), new ChannelRange(5000, 28, 2, 1),
				new ChannelRange(10000, 28, 1, 1), new ChannelRange(10000, 28),
				new ChannelRange(25000, 26, 1, 1), new ChannelRange(25000, 26)
				},

				10000, 10000);
			}	
			
		} else
			
			if (modelCode2.equals("4E57DFAC")) {
				// Same three tables as the 00000000 branch.
				int activeCount = this.activeCount;
				if (activeCount == 0 || activeCount == 1) { // single CH
					selectRange(new ChannelRange[] { 
					
					new ChannelRange(1250, 28, 8), new ChannelRange(1000, 28, 10, 1), 
					new ChannelRange(2500, 28, 4), new ChannelRange(2500, 28, 4, 1), 
					new ChannelRange(5000, 28, 2), new ChannelRange(5000, 28, 2, 1),
					new ChannelRange(10000, 28), new ChannelRange(12500, 25, 4, 1), 
					new ChannelRange(20000, 27), new ChannelRange(25000, 25, 2, 1), 
					new ChannelRange(50000, 25), new ChannelRange(50000, 25, 1, 1), 
					new ChannelRange(100000, 24), new ChannelRange(100000, 24, 1, 1),
					new ChannelRange(150000, 23)
					},

					10000, 10000);
				} else if (activeCount == 2) { // two CH
					selectRange(new ChannelRange[] { 
					
					new ChannelRange(2500, 28, 4, 1), new ChannelRange(2500, 28, 4),
					new ChannelRange(5000, 28, 2, 1), new ChannelRange(5000, 28, 2),
					new ChannelRange(10000, 28, 1, 1), new ChannelRange(10000, 28),
					new ChannelRange(20000, 27, 1, 1), new ChannelRange(20000, 27), 
					new ChannelRange(25000, 26, 1, 1), new ChannelRange(25000, 26),
					new ChannelRange(50000, 25)
					},

					10000, 10000);
				} else if (activeCount == 3 || activeCount == 4) { // > two CH
					selectRange(new ChannelRange[] { 
					
					new ChannelRange(2500, 28, 4), new ChannelRange(2500, 28, 4, 1), 
					new ChannelRange(5000, 28, 2), new ChannelRange(5000, 28, 2, 1),
					new ChannelRange(10000, 28, 1, 1), new ChannelRange(10000, 28),
					new ChannelRange(25000, 26, 1, 1), new ChannelRange(25000, 26)
					},

					10000, 10000);
				}
			} else 
				if (modelCode2.equals("4B56DFAC")) {
					int activeCount = this.activeCount;
					if (activeCount == 0 || activeCount == 1) { // single CH
						// The single-channel table of the first two codes, extended from 200000 to
						// 1000000: 19 entries.
						selectRange(new ChannelRange[] { 
						
						new ChannelRange(1250, 28, 8), new ChannelRange(1000, 28, 10, 1), 
						new ChannelRange(2500, 28, 4), new ChannelRange(2500, 28, 4, 1), 
						new ChannelRange(5000, 28, 2), new ChannelRange(5000, 28, 2, 1),
						new ChannelRange(10000, 28), new ChannelRange(12500, 25, 4, 1), 
						new ChannelRange(20000, 27), new ChannelRange(25000, 25, 2, 1), 
						new ChannelRange(50000, 25), new ChannelRange(50000, 25, 1, 1), 
						new ChannelRange(100000, 24), new ChannelRange(100000, 24, 1, 1),
						new ChannelRange(150000, 23), new ChannelRange(200000, 22),
						new ChannelRange(250000, 21), new ChannelRange(500000, 20),
						new ChannelRange(1000000, 19)
						},

						10000, 10000);
					} else if (activeCount == 2) { // two CH
						selectRange(new ChannelRange[] { 
						
						new ChannelRange(2500, 28, 4, 1), new ChannelRange(2500, 28, 4),
						new ChannelRange(5000, 28, 2, 1), new ChannelRange(5000, 28, 2),
						new ChannelRange(10000, 28, 1, 1), new ChannelRange(10000, 28),
						new ChannelRange(20000, 27, 1, 1), new ChannelRange(20000, 27), 
						new ChannelRange(25000, 26, 1, 1), new ChannelRange(25000, 26),
						new ChannelRange(50000, 25), new ChannelRange(80000, 24),
						new ChannelRange(100000, 23), new ChannelRange(150000, 22),
						new ChannelRange(250000, 21), new ChannelRange(500000, 20),
						new ChannelRange(1000000, 19)
						},

						10000, 10000);
					} else if (activeCount == 3 || activeCount == 4) { // > two CH
						selectRange(new ChannelRange[] { 
						
						new ChannelRange(2500, 28, 4), new ChannelRange(2500, 28, 4, 1), 
						new ChannelRange(5000, 28, 2), new ChannelRange(5000, 28, 2, 1),
						new ChannelRange(10000, 28, 1, 1), new ChannelRange(10000, 28),
						new ChannelRange(25000, 26, 1, 1), new ChannelRange(25000, 26),
						new ChannelRange(250000, 21), new ChannelRange(500000, 20)
						},

						10000, 10000);
					}
				} else 
					if (modelCode2.equals("6B54DFAC")) {
						// Each table is the 4B56DFAC one plus a top entry: 2500000 for one or two
						// channels, 1000000 for three or four.
						int activeCount = this.activeCount;
						if (activeCount == 0 || activeCount == 1) { // single CH
							selectRange(new ChannelRange[] { 
							
							new ChannelRange(1250, 28, 8), new ChannelRange(1000, 28, 10, 1), 
							new ChannelRange(2500, 28, 4), new ChannelRange(2500, 28, 4, 1), 
							new ChannelRange(5000, 28, 2), new ChannelRange(5000, 28, 2, 1),
							new ChannelRange(10000, 28), new ChannelRange(12500, 25, 4, 1), 
							new ChannelRange(20000, 27), new ChannelRange(25000, 25, 2, 1), 
							new ChannelRange(50000, 25), new ChannelRange(50000, 25, 1, 1), 
							new ChannelRange(100000, 24), new ChannelRange(100000, 24, 1, 1),
							new ChannelRange(150000, 23), new ChannelRange(200000, 22),
							new ChannelRange(250000, 21), new ChannelRange(500000, 20),
							new ChannelRange(1000000, 19), new ChannelRange(2500000, 17)
							},

							10000, 10000);
						} else if (activeCount == 2) { // two CH
							selectRange(new ChannelRange[] { 
							
							new ChannelRange(2500, 28, 4, 1), new ChannelRange(2500, 28, 4),
							new ChannelRange(5000, 28, 2, 1), new ChannelRange(5000, 28, 2),
							new ChannelRange(10000, 28, 1, 1), new ChannelRange(10000, 28),
							new ChannelRange(20000, 27, 1, 1), new ChannelRange(20000, 27), 
							new ChannelRange(25000, 26, 1, 1), new ChannelRange(25000, 26),
							new ChannelRange(50000, 25), new ChannelRange(80000, 24),
							new ChannelRange(100000, 23), new ChannelRange(150000, 22),
							new ChannelRange(250000, 21), new ChannelRange(500000, 20),
							new ChannelRange(1000000, 19), new ChannelRange(2500000, 17)
							},

							10000, 10000);
						} else if (activeCount == 3 || activeCount == 4) { // > two CH
							selectRange(new ChannelRange[] { 
							
							new ChannelRange(2500, 28, 4), new ChannelRange(2500, 28, 4, 1), 
							new ChannelRange(5000, 28, 2), new ChannelRange(5000, 28, 2, 1),
							new ChannelRange(10000, 28, 1, 1), new ChannelRange(10000, 28),
							new ChannelRange(25000, 26, 1, 1), new ChannelRange(25000, 26),
							new ChannelRange(250000, 21), new ChannelRange(500000, 20),
							new ChannelRange(1000000, 19)
							},

							10000, 10000);
						}
					}
	}
	
	/**
	 * Clamps range into the table: with 15 entries, -3 becomes 0 and 20 becomes 14; an empty table
	 * would clamp to -1.
	 */
	public final void setSelectedRange(int range) {
		range = (range < 0) ? 0 : range;
		range = (range >= getRanges().length) ? getRanges().length - 1 : range;
		// super.setRange applies the change now rather than queueing it through this class's
		// setRange.
		super.setRange(range);
		// A step of 0 keeps the previous blockSize.
		if (getRanges()[range].step != 0)
			blockSize = getRanges()[range].step;
		// Parameter 8 is always set; parameter 9 only when blockSize is 4 or more.
		setParam(8.0, 1);
		if (blockSize >= 4)
			setParam(9.0, 1);
		// Resends channel 0's current range weight to the device, then resets the filter to 0.
		stream.sendRangeCommand(0, getChannel(0).getCurrentRange().weight);
		setFilter(0);
	}

	@Override
	public final void setSize(int size) {
		// Size 5 runs setup and returns without super.setSize; every other size reaches
		// super.setSize after the handling below.
		if (size == 5) {
			// notifyEnabled starts false and is set true at the end of setup, so a repeated 5 does
			// nothing.
			if (!notifyEnabled) {
				MainActivity.notifyIndexChanged(2);
				// These timers are what canStart, onStop and the setters later cancel as pollTask
				// and extraTask.
				mainTask = new DelayedTask(5, new ScopeTimerAction(this, 0), 20000);
				pollTask = new DelayedTask(3, new ScopeTimerAction(this, 1), 10000);
				extraTask = new DelayedTask(4, new ScopeTimerAction(this, 2), 300000);
				// Separate ifs, not else-if; the codes differ, so at most one matches. The last
				// two models get ten bands instead of six.
				if (modelCode2.equals("00000000")) {
					bands = new ChannelRange[] { new ChannelRange(0.05, 3), new ChannelRange(0.125, 5),
					new ChannelRange(0.25, 7), new ChannelRange(0.5, 9),
					new ChannelRange(2.5, 10), new ChannelRange(5, 11)};
				} if (modelCode2.equals("4E57DFAC")) {
					bands = new ChannelRange[] { new ChannelRange(0.05, 3), new ChannelRange(0.125, 5),
					new ChannelRange(0.25, 7), new ChannelRange(0.5, 9),
					new ChannelRange(2.5, 10), new ChannelRange(5, 11)};
				} if (modelCode2.equals("4B56DFAC")) {
					bands = new ChannelRange[] { new ChannelRange(0.05, 3), new ChannelRange(0.125, 5),
					new ChannelRange(0.25, 7), new ChannelRange(0.5, 9),
					new ChannelRange(1, 10), new ChannelRange(2.5, 11),
					new ChannelRange(5, 12), new ChannelRange(10, 13),
					new ChannelRange(25, 14), new ChannelRange(50, 15)};
				} if (modelCode2.equals("6B54DFAC")) {
					bands = new ChannelRange[] { new ChannelRange(0.0465, 3), new ChannelRange(0.121, 5),
					new ChannelRange(0.25, 7), new ChannelRange(0.5, 9),
					new ChannelRange(0.995, 10), new ChannelRange(2.56, 11),
					new ChannelRange(5.15, 12), new ChannelRange(10.2, 13),
					new ChannelRange(25, 14), new ChannelRange(48, 15)};
					// This model also replaces modelCode and marks the screen resumable.
					modelCode = 0x11746BC2;
					resumable = true;
				}

				// Runs before init and again after the channels are restored, since its choice
				// reads activeCount.
				selectBandTable();
				init(listener, 4, 8, null, 0);
				// Restores each channel below bandLimit from settings: band mode first, then the
				// gain from maxIndices.
				for (int i = 0; i < bandLimit; i++) {
					applyBand(i, settings.modes[i], false);
					super.setChannelGain(i, settings.maxIndices[i]);
				}
				// Turn on first ch if nothing selected
				if (activeCount == 0) {
					applyBand(0, 0, false);
					super.setChannelGain(0, 11);
				}
				selectBandTable();
				// The overridden setRange queues a DeferredTask before the queue is started on the
				// next lines.
				setRange(settings.defaultIndex);
				if (taskQueue != null)
					taskQueue.start();
				// Marks setup done; from now on canStart cancels pollTask.
				notifyEnabled = true;
				MainActivity.refreshUi();
				if (listener != null)
					listener.setSize(5);
			}
			return;
		} else {
			// Size 23 is forwarded only when a listener exists, 1901 without that check; 1902 and
			// 1903 reset settings.
			if (size == 23) {
				if (listener != null)
					listener.setSize(23);
			} else {
				switch (size) {
				case 1901:
					listener.setSize(1901);
					break;
				case 1902:
				case 1903:
					resetSettings();
					break;
				}
			}
		}
		super.setSize(size);
	}

	@Override
	public final void release() {
		// The null checks cover a constructor that stopped after a failed header parse.
		if (acquisition != null)
			acquisition.closeConnection();
		if (stream != null)
			stream.cleanup();
		super.release();
	}

	/**
	 * Builds a br-separated text of model name, hardware and firmware versions, IP and MAC, or an
	 * empty string without a header.
	 */
	@Override
	public final String getInfoText() {
		if (deviceInfo == null)
			return "";
		String m = deviceId;
		// Model suffix after deviceId; 6B54DFAC adds none.
		if (modelCode2.equals("00000000")) {
			m = m + "B";
		} if (modelCode2.equals("4E57DFAC")) {
			m = m + "B2";
		} if (modelCode2.equals("4B56DFAC")) {
			m = m + "C";
		} if (modelCode2.equals("6B54DFAC")) {
			m = m + "";
		}
		m = m + " Oscilloscope<br/>Hardware v." + deviceInfo.limit + ", Firmware v."
				+ deviceInfo.offset + "<br/>IP: ";
		// The low 32 bits of startTime print as the IP, least significant byte first: 0x0101A8C0
		// gives 192.168.1.1.
		long l = deviceInfo.startTime;
		byte[] bytes = deviceInfo.buffer;
		StringBuilder sb = new StringBuilder(80);
		sb.append(m);
		sb.append(l & 0xff).append(".");
		sb.append(l >> 8 & 0xff).append(".");
		sb.append(l >> 16 & 0xff).append(".");
		sb.append(l >> 24 & 0xff);
		sb.append(" (mac: ");
		// Each byte prints as two uppercase hex digits with dashes between, e.g. 0A-1B-FF; %X
		// shows a negative byte as its unsigned value.
		for (int i = 0; i < bytes.length; i++)
			sb.append(String.format("%02X%s", bytes[i], (i < bytes.length - 1) ? "-" : ""));
		sb.append(")"); 
		return sb.toString();
	}

	// Lets the static setChannelRange reach the inherited implementation
	private void superSetChannelGain(int gain, int index) {
		super.setChannelGain(gain, index);
	}
	
}
