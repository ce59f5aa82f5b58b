/*
 * Controller for a device with two or four channels. It turns setting changes into command strings
 * and decodes the 12-bit samples read back into per-channel float buffers. Most public setters
 * override the SoundEngine ones by posting tasks to taskQueue. The static methods take the lock,
 * send commands through dataStream.verifyAll, and update base state through the private super
 * wrappers. Those methods dereference dataStream, so createSetup must have run: it creates
 * dataStream, points sampleBuffer at its buffer and starts the polling timer. The three decoders
 * share instance cursors (mode, outIndex, sampleIndex, zeroOffset, sample) and differ in how
 * chunks are requested and how many rows each yields.
 */
package com.mideto;

import java.util.ArrayList;
import java.util.Timer;

import com.mideto.hscope.R;

public class OscilloscopeController extends SoundEngine {
	
	/**
	 * Set by createSetup; release cancels its timer and skips it while it is still null.
	 */
	public PollingScheduler refresher;
	/**
	 * Same array as dataStream.buffer once createSetup assigns it; the decoders index 64-byte
	 * chunks in it.
	 */
	public volatile byte[] sampleBuffer;
	public ResponseChecker dataStream;
	public boolean capturing = false;
	public volatile int captureLength, captureMode, pollInterval = 10;
	public volatile short frameCount;
	public static final int bufferSize = 2;
	// first inactive channel whose slot is still sent in each frame, -1 if none
	public volatile int fallbackChannel = -1;

	/**
	 * Sends one channel code built from a fresh trigger snapshot carrying the new scale, then
	 * stores the scale through the base setter, since the overriding setScale would only post
	 * another task.
	 */
	public static void applyScale(OscilloscopeController that, int value) {
		synchronized (that.lock) {
			SettingsSnapshot trigger = TriggerController.createBase();
			trigger.scale = value;

			ArrayList<String> list = new ArrayList<>();
			list.add(CommandBuilder2.buildChannelCode(trigger));
			that.dataStream.verifyAll(list);
			that.superSetScale(value);
		}
	}

	public static void createSetup(OscilloscopeController that) {
		// Push CH Settings
		synchronized (that.lock) {
			that.superSetControl(0, PrefsStore.getInt2("", 0));
			that.superSetControl(1, PrefsStore.getInt2("", 0));
			for(int i = 0; i < that.getBandValue(8); i++) {
				that.superSetChannelGain(i, that.settings.maxIndices[i]);
				// Channels from index 2 up get band mode 2; the first two take their saved modes
				// from settings.modes.
				if(i > 1) {
					that.applyBand(i, 2, true);
				} else {
					that.applyBand(i, that.settings.modes[i], true);
				}
			}
	
			// notifyEnabled is set only at the end of this method, so configureRanges sends no 200
			// notice here unless notifyEnabled was already true.
			that.configureRanges();
			that.superSetRange(that.settings.defaultIndex);
			that.superSetFilter(0);
	        // dataStream is created only here, and sampleBuffer is taken from it afterwards; every
	        // later verifyAll depends on this.
	        that.dataStream = new ResponseChecker(that.listener);
	        that.sampleBuffer = that.dataStream.buffer;

			ArrayList<String> list = new ArrayList<>();
			list.add("");
			list.addAll(CommandBuilder2.buildStateCommands(that));
			// Control selections are offset by 2 and 3 when building channel commands, the same
			// offsets applyChannelOffset uses.
			list.addAll(CommandBuilder2.buildChannelCommands(that, that.controls[0].selected + 2, that.controls[1].selected + 3));
			TriggerController trigger = TriggerController.instance;
			ArrayList<String> triggerCodes = new ArrayList<>();
			triggerCodes.add(CommandBuilder2.buildChannelCode(trigger));
			triggerCodes.add("");
			triggerCodes.add(CommandBuilder2.getSampleCode(that));
			triggerCodes.add("".concat(HexCodec.toHex(new byte[] {})));
			list.addAll(triggerCodes);
			list.add("");
			that.dataStream.verifyAll(list);

			// Any timer already on the scheduler is cancelled before a fresh Timer starts; the
			// PollTask runs at once and then every 1000 ms at a fixed rate.
			PollingScheduler scheduler = new PollingScheduler(that);
			that.refresher = scheduler;
			Timer timer = scheduler.timer;
			if(timer != null) {
				timer.cancel();
				scheduler.timer = null;
			}
			(scheduler.timer = new Timer()).scheduleAtFixedRate(new PollTask(scheduler, 0), 0L, 1000L);
	        that.notifyEnabled = true;
			that.listener.setState(5);
		}
	}

	/**
	 * After the state commands are sent, the main task is rescheduled when the listener reports
	 * isStopping or the trigger is in mode 2. The attempt budget becomes maxThreshold 10 times
	 * 1000, that is 10000, as in canStart.
	 */
	public static void applyTimebase(OscilloscopeController that, int index) {
		synchronized (that.lock) {
			that.superSetRange(index);

			ArrayList<String> list = new ArrayList<>();
			list.addAll(CommandBuilder2.buildStateCommands(that));
			that.dataStream.verifyAll(list);
			list.clear();
			if(that.listener.isStopping() || TriggerController.instance.mode == 2) {
				that.taskQueue.schedule(that.mainTask);
			}
			that.maxThreshold = 10;
			that.mainTask.attempts = that.maxThreshold * 1000;
		}
	}

	/**
	 * Stores the gain in base state, then resends channel commands built from both mapped
	 * controls.
	 */
	public static void applyChannelOffset(OscilloscopeController that, int channel, int data) {
		synchronized (that.lock) {
			that.superSetChannelGain(channel, data);

			that.dataStream.verifyAll(CommandBuilder2.buildChannelCommands(that, that.controls[0].selected + 2, that.controls[1].selected + 3));
			if(that.listener.isStopping() || TriggerController.instance.mode == 2) {
				that.taskQueue.schedule(that.mainTask);
			}
		}
	}

	/**
	 * Unlike applyTimebase, the main task is scheduled before the command is sent; both steps
	 * happen while the lock is held.
	 */
	public static void applyCoupling(OscilloscopeController that, int value) {
		synchronized (that.lock) {
			SettingsSnapshot trigger = TriggerController.createBase();
			trigger.index = value;

			ArrayList<String> list = new ArrayList<>();
			ArrayList<String> triggerCodes = new ArrayList<>();
			triggerCodes.add(CommandBuilder2.buildChannelCode(trigger));
			list.addAll(triggerCodes);
			if(that.listener.isStopping()) {
				that.taskQueue.schedule(that.mainTask);
			}
			that.dataStream.verifyAll(list);
			that.superSetViewIndex(value);
		}
	}

	public static void applyVoltageScale(OscilloscopeController that, double value) {
		synchronized (that.lock) {
			int sample = that.getCurrentChannel().toPixel(value, false);

			// Keeps the pixel in 8..4088: for example, 5000 becomes 4088 and 3 becomes 8.
			if (sample > 4088) sample = 4088;
			if (sample < 8) sample = 8;

			ArrayList<String> list = new ArrayList<>();
			list.add("".concat(HexCodec.toHex(new byte[] {})));

			that.dataStream.verifyAll(list);
			if(that.listener.isStopping()) {
				that.taskQueue.schedule(that.mainTask);
			}
			// The stored level is recomputed from the clamped pixel, not from the caller's value,
			// so a request outside the window is saved at the clamped position.
			that.superSetLevel(that.getCurrentChannel().computeSample(sample - that.getCurrentChannel().halfCount));
		}
	}

	/**
	 * Reads 63 chunks, each after checkResponse with commandCode. The first 62 contribute 64 bytes
	 * and the last only 32, 4000 bytes in all. Each row spans columns*2 bytes, so there are
	 * 2000/columns rows: with columns 2, 62 chunks of 16 rows plus 8 give exactly 1000, matching
	 * frameLength.
	 */
	public static void decodeFastFrames(OscilloscopeController that, byte[] commandCode, int columns) {
		that.outIndex = 0;
		that.sampleIndex = 0;
		that.zeroOffset = 64;
		that.frameLength = 2000/columns;
		that.channels[0].resetAccumulators();
		that.channels[1].resetAccumulators();
		if (that.channels.length == 4) {
        	that.channels[2].resetAccumulators();
        	that.channels[3].resetAccumulators();
		}

		// A NullPointerException from a missing dataStream, listener, transport or buffer ends
		// decoding quietly, which also skips computeStats and the 9 notice.
		try {
			while(that.sampleIndex < 63) {
				// Copy the chunk and check that the response (sync) is correct
	            that.dataStream.checkResponse(commandCode);
				that.listener.transport.readBulk(that.sampleBuffer);

				if(that.sampleIndex == 62) {
					that.zeroOffset = 32;
				}

				// mode is used here as the byte offset within the chunk; it and the other cursors
				// are fields shared by all three decoders.
				for(that.mode = 0; that.mode < that.zeroOffset; that.mode += (columns*2)) {
					// 12-bit little-endian samples, centred on zero
					int target;
					if(that.channels[0].isActive()) {
		            	// Example: bytes 52 then 18 give (18 & 15) << 8 | 52 = 564, minus 2048 =
		            	// -1484. Results lie in -2048..2047, and the upper nibble of the second
		            	// byte is ignored.
		            	that.sample = (short)(((that.sampleBuffer[that.mode + 1] & 0x0F) << 8 | (that.sampleBuffer[that.mode] & 0xFF)) - 2048);
		            	that.floatBuffers[0][that.outIndex] = that.channels[0].computeSample(that.sample);
						target = 2;
					} else if(that.fallbackChannel != 0) {
						target = 0;
					} else {
						target = 2;
					}
					if(that.channels[1].isActive()) {
		            	that.sample = (short)(((that.sampleBuffer[that.mode + target + 1] & 0x0F) << 8 | (that.sampleBuffer[that.mode + target] & 0xFF)) - 2048);
		            	that.floatBuffers[1][that.outIndex] = that.channels[1].computeSample(that.sample);
						target += 2;
					} else if(that.fallbackChannel == 1) {
						target += 2;
					}
					if(that.channels.length == 4) {
						if(that.channels[2].isActive()) {
			            	that.sample = (short)(((that.sampleBuffer[that.mode + target + 1] & 0x0F) << 8 | (that.sampleBuffer[that.mode + target] & 0xFF)) - 2048);
			            	that.floatBuffers[2][that.outIndex] = that.channels[2].computeSample(that.sample);
							target += 2;
						} else if(that.fallbackChannel == 2) {
							target += 2;
						}
						if(that.channels[3].isActive()) {
							that.sample = (short)(((that.sampleBuffer[that.mode + target + 1] & 0x0F) << 8 | (that.sampleBuffer[that.mode + target] & 0xFF)) - 2048);
			            	that.floatBuffers[3][that.outIndex] = that.channels[3].computeSample(that.sample);
						}
					}
                  	that.outIndex++;
				}
				that.sampleIndex++;
			}
			// Channels 0 and 1 get statistics even when inactive; frameLength gives the row count.
			that.channels[0].computeStats(that.frameLength);
			that.channels[1].computeStats(that.frameLength);
			if (that.channels.length == 4) {
				that.channels[2].computeStats(that.frameLength);
				that.channels[3].computeStats(that.frameLength);
			}

			// The 9 notice is sent only while listener.isStopping() is true.
			if(that.listener != null && that.listener.isStopping()) {
				that.listener.setSize(9);
			}
		} catch(NullPointerException e) {}
	}

	/**
	 * Fills frameLength rows from targetLength bytes. With targetLength 4000 and activeCount 2,
	 * frameLength is 1000 and each 64-byte chunk gives 16 rows, so the 63rd chunk stops after 8 at
	 * the break. No readBulk is issued: the bytes are whatever verifyAndClear leaves in the array
	 * sampleBuffer shares with dataStream.
	 */
	public static void decodeTimedFrames(OscilloscopeController that, double targetLength) {
		// Channel resets
		that.channels[0].resetAccumulators();
		that.channels[1].resetAccumulators();
		if (that.channels.length == 4) {
	        that.channels[2].resetAccumulators();
	        that.channels[3].resetAccumulators();
		}
		try {
			that.outIndex = 0;
			// activeCount has been rounded to an even value by configureRanges, so one row covers
			// the slots of every channel sent.
			that.frameLength = (int)(targetLength/(that.activeCount*2));

			while(that.outIndex < that.frameLength) {
	            that.dataStream.verifyAndClear(CommandCodes.caCode);

				for(that.mode = 0; that.mode < 64; that.mode += (that.activeCount*2)) {
					int target;
					if(that.channels[0].isActive()) {
		            	that.sample = (short)(((that.sampleBuffer[that.mode + 1] & 0x0F) << 8 | (that.sampleBuffer[that.mode] & 0xFF)) - 2048);
		            	that.floatBuffers[0][that.outIndex] = that.channels[0].computeSample(that.sample);
						target = 2;
					} else if(that.fallbackChannel != 0) {
						target = 0;
					} else {
						target = 2;
					}
					if(that.channels[1].isActive()) {
		            	that.sample = (short)(((that.sampleBuffer[that.mode + target + 1] & 0x0F) << 8 | (that.sampleBuffer[that.mode + target] & 0xFF)) - 2048);
		            	that.floatBuffers[1][that.outIndex] = that.channels[1].computeSample(that.sample);
						target += 2;
					} else if(that.fallbackChannel == 1) {
						target += 2;
					}
					if(that.channels.length == 4) {
						if(that.channels[2].isActive()) {
			            	that.sample = (short)(((that.sampleBuffer[that.mode + target + 1] & 0x0F) << 8 | (that.sampleBuffer[that.mode + target] & 0xFF)) - 2048);
			            	that.floatBuffers[2][that.outIndex] = that.channels[2].computeSample(that.sample);
							target += 2;
						} else if(that.fallbackChannel == 2) {
							target += 2;
						}
						if(that.channels[3].isActive()) {
							that.sample = (short)(((that.sampleBuffer[that.mode + target + 1] & 0x0F) << 8 | (that.sampleBuffer[that.mode + target] & 0xFF)) - 2048);
			            	that.floatBuffers[3][that.outIndex] = that.channels[3].computeSample(that.sample);
						}
					}
                	that.outIndex++;
					// Stops mid-chunk once the frame is full; without this, outIndex would run
					// past frameLength in the last chunk.
					if (that.outIndex == that.frameLength) break;
				}
			}
	      
			// Only active channels get statistics here, unlike decodeFastFrames.
			if(that.channels[0].isActive()) {
				that.channels[0].computeStats(that.frameLength);
			}
			if(that.channels[1].isActive()) {
				that.channels[1].computeStats(that.frameLength);
			}
			if(that.channels.length == 4) {
				if(that.channels[2].isActive()) {
					that.channels[2].computeStats(that.frameLength);
				}
				if(that.channels[3].isActive()) {
					that.channels[3].computeStats(that.frameLength);
				}
			}

			if(that.listener != null && that.listener.isStopping()) {
				that.listener.setSize(9);
			}
		} catch(NullPointerException e) {}
	}

	/**
	 * Runs two passes of 63 chunks, the first requested with a602Code and the second with
	 * a603Code. The loop bound stops one row short of each chunk's end: with columns 2, a full
	 * chunk yields 15 rows and the last one 7, so each pass writes 937 rows.
	 */
	public static void decodeTwoPass(OscilloscopeController that, int columns) {
		that.outIndex = 0;
	    that.sampleIndex = 0;
	    that.zeroOffset = 64;
		that.frameLength = 2000/columns;
		that.channels[0].resetAccumulators();
		that.channels[1].resetAccumulators();
		if (that.channels.length == 4) {
	    	that.channels[2].resetAccumulators();
	    	that.channels[3].resetAccumulators();
		}

		try {
			while(that.sampleIndex < 63) {
				// Copy the chunk and check that the response (sync) is correct
				that.dataStream.checkResponse(CommandCodes.a602Code);

				that.listener.transport.readBulk(that.sampleBuffer);

				if(that.sampleIndex == 62) {
					that.zeroOffset = 32;
				}

				for(that.mode = 0; that.mode < that.zeroOffset-(columns*2); that.mode += (columns*2)) {
					int target;
					if(that.channels[0].isActive()) {
		            	that.sample = (short)(((that.sampleBuffer[that.mode + 1] & 0x0F) << 8 | (that.sampleBuffer[that.mode] & 0xFF)) - 2048);
		            	that.floatBuffers[0][that.outIndex] = that.channels[0].computeSample(that.sample);
						target = 2;
					} else if(that.fallbackChannel != 0) {
						target = 0;
					} else {
						target = 2;
					}
					if(that.channels[1].isActive()) {
		            	that.sample = (short)(((that.sampleBuffer[that.mode + target + 1] & 0x0F) << 8 | (that.sampleBuffer[that.mode + target] & 0xFF)) - 2048);
		            	that.floatBuffers[1][that.outIndex] = that.channels[1].computeSample(that.sample);
						target += 2;
					} else if(that.fallbackChannel == 1) {
						target += 2;
					}
					if(that.channels.length == 4) {
						if(that.channels[2].isActive()) {
			            	that.sample = (short)(((that.sampleBuffer[that.mode + target + 1] & 0x0F) << 8 | (that.sampleBuffer[that.mode + target] & 0xFF)) - 2048);
			            	that.floatBuffers[2][that.outIndex] = that.channels[2].computeSample(that.sample);
							target += 2;
						} else if(that.fallbackChannel == 2) {
							target += 2;
						}
						if(that.channels[3].isActive()) {
							that.sample = (short)(((that.sampleBuffer[that.mode + target + 1] & 0x0F) << 8 | (that.sampleBuffer[that.mode + target] & 0xFF)) - 2048);
			            	that.floatBuffers[3][that.outIndex] = that.channels[3].computeSample(that.sample);
						}
					}
	              	that.outIndex++;
				}
				that.sampleIndex++;
			} 

			// Only the chunk cursors are reset, so the second pass's rows follow the first pass's
			// in the same buffers.
			that.sampleIndex = 0;
			that.zeroOffset = 64;
	    
			while(that.sampleIndex < 63) {
				// Copy the chunk and check that the response (sync) is correct
				that.dataStream.checkResponse(CommandCodes.a603Code);

				that.listener.transport.readBulk(that.sampleBuffer);

				if(that.sampleIndex == 62) {
					that.zeroOffset = 32;
				}
      
				for(that.mode = 0; that.mode < that.zeroOffset-(columns*2); that.mode += (columns*2)) {
					int target;
					if(that.channels[0].isActive()) {
		            	that.sample = (short)(((that.sampleBuffer[that.mode + 1] & 0x0F) << 8 | (that.sampleBuffer[that.mode] & 0xFF)) - 2048);
		            	that.floatBuffers[0][that.outIndex] = that.channels[0].computeSample(that.sample);
						target = 2;
					} else if(that.fallbackChannel != 0) {
						target = 0;
					} else {
						target = 2;
					}
					if(that.channels[1].isActive()) {
		            	that.sample = (short)(((that.sampleBuffer[that.mode + target + 1] & 0x0F) << 8 | (that.sampleBuffer[that.mode + target] & 0xFF)) - 2048);
		            	that.floatBuffers[1][that.outIndex] = that.channels[1].computeSample(that.sample);
						target += 2;
					} else if(that.fallbackChannel == 1) {
						target += 2;
					}
					if(that.channels.length == 4) {
						if(that.channels[2].isActive()) {
			            	that.sample = (short)(((that.sampleBuffer[that.mode + target + 1] & 0x0F) << 8 | (that.sampleBuffer[that.mode + target] & 0xFF)) - 2048);
			            	that.floatBuffers[2][that.outIndex] = that.channels[2].computeSample(that.sample);
							target += 2;
						} else if(that.fallbackChannel == 2) {
							target += 2;
						}
						if(that.channels[3].isActive()) {
							that.sample = (short)(((that.sampleBuffer[that.mode + target + 1] & 0x0F) << 8 | (that.sampleBuffer[that.mode + target] & 0xFF)) - 2048);
			            	that.floatBuffers[3][that.outIndex] = that.channels[3].computeSample(that.sample);
						}
					}
					that.outIndex++;
				}
				that.sampleIndex++;
		    }
	      
			// Channels 0 and 1 always get statistics; 2 and 3 only when active.
			that.channels[0].computeStats(that.frameLength);
			that.channels[1].computeStats(that.frameLength);
			if (that.channels.length == 4) {
				if(that.channels[2].isActive()) {
					that.channels[2].computeStats(that.frameLength);
				}
				if(that.channels[3].isActive()) {
					that.channels[3].computeStats(that.frameLength);
				}
			}

			if(that.listener != null && that.listener.isStopping()) {
				that.listener.setSize(9);
			}
		} catch(NullPointerException e) {}
	}

  /**
   * Four rows of two values, one row per channel slot; the same zeros array instance is passed for
   * both remaining arguments.
   */
  @Override
  public final void resetSettings() {
      double[][] zeros = new double[][] { {0.0, 0.0}, {0.0, 0.0}, {0.0, 0.0}, {0.0, 0.0} };
      settings.setPrimaryValues(new double[][] {   {0.0019, 0.0608},
                                                   {-0.0265, -0.0403},
                                                   {-0.0265, -0.0403},
                                                   {-0.0265, -0.0403} }, 
                                zeros,
                                zeros);
      settings.setScales(new double[][] { {1.0, 1.017}, {1.0, 1.017}, {1.0, 1.017}, {1.0, 1.017} });
  }
  
  /**
   * Defers the change to taskQueue: kind 0 marks a gain change, and setBand uses kind 1 with the
   * same task type.
   */
  @Override
	public final void setChannelGain(int channel, int amount) {
		taskQueue.post(new DelayedTask2(this, channel, amount, 0));
	}
	
  @Override
	public final void setBand(int index, int amount) {
		taskQueue.post(new DelayedTask2(this, index, amount, 1));
	}

	/**
	 * The SoundEngine base must already have allocated controls, since entries 0 and 1 are
	 * replaced before init runs. mainTask is built before anything can schedule it, and the
	 * ThreadTask of type 2 is scheduled only after init and setParam.
	 */
	public OscilloscopeController(ScopeController5 device) {
		modelCode = 455637;
		deviceId = hexToString("");
		autoMode = false;
		maxLevel = 6;
		frameLength = 1000;
		gainEnabled = true;
		enabled = false;
		bands = new ChannelRange[] {
			new ChannelRange(2.4, 2),
			new ChannelRange(20.0, 3)
		};
		mainTask = new DelayedTask(5, new ThreadTask(this, 3), 20000);
		controls[0] = new OptionGroup(R.string.settingsTitleCH1Map, new String[] { "", "", "", "", "" }, 0);
		controls[1] = new OptionGroup(R.string.settingsTitleCH2Map, new String[] { "", "", "", "", "" }, 0);
		
		init(device, 4, 12, null, 0);

		setParam(10.0, bufferSize);
		taskQueue.schedule(new DelayedTask(0, new ThreadTask(this, 2), 0));
	}
	
	@Override
	public final void setControl(int index, int amount) {
		// Indices other than 0 and 1 are ignored without any notice.
		if(index != 0 && index != 1) return;
		
		// CH1 mapping may not go above CH2 mapping
		final boolean mapping = index == 0 ? controls[1].selected < amount : controls[0].selected > amount;
		// Example: with CH2 at 2, setting CH1 to 3 is refused with the 1901 notice and nothing is
		// stored; setting it to 2 is accepted, because equal mappings pass.
		if(mapping) {
			listener.setSize(1901);
			return;
		}
		if(index == 0) {
			PrefsStore.putInt2(amount, "");
		} else {
			PrefsStore.putInt2(amount, "");
		}
		// The choice is saved to PrefsStore first, then base state changes, then a ThreadTask of
		// type 0 is queued.
		super.setControl(index, amount);
		taskQueue.post(new ThreadTask(this, 0));
	}
	
  /**
   * Range, view index and scale all post DeferredTask2, told apart by kinds 1, 2 and 0.
   */
  @Override
	public final void setRange(int index) {
	  taskQueue.post(new DeferredTask2(this, index, 1));
	}
	
  @Override
	public final void setViewIndex(int index) {
	  taskQueue.post(new DeferredTask2(this, index, 2));
	}
	
  @Override
	public final void setLevel(double level) {
		taskQueue.post(new ParamTask(this, level, 0));
	}
	
  /**
   * The base filter is applied at once. A non-zero filter re-posts the trigger scale as the level
   * through setLevel's ParamTask; filter 0 only reschedules the main task while isStopping holds.
   */
  @Override
	public final void setFilter(int index) {
		super.setFilter(index);
		if(index != 0) {
			setLevel(TriggerController.instance.scale);
		} else if (listener.isStopping()) {
			taskQueue.schedule(mainTask);
		}
	}
	
  @Override
	public final void setScale(int index) {
	  taskQueue.post(new DeferredTask2(this, index, 0));
	}

  /**
   * Resets the attempt budget to 10000 as applyTimebase does, schedules mainTask, queues a
   * ThreadTask of type 1, and always reports success.
   */
  @Override
	public final boolean canStart() {
		maxThreshold = 10;
		mainTask.attempts = maxThreshold*1000;
		taskQueue.schedule(mainTask);
		taskQueue.post(new ThreadTask(this, 1));
		return true;
	}
	
  @Override
	public final void onStop() {}
	
  /**
   * Pending tasks are dropped first, then the polling timer is cancelled, then the base release
   * runs; refresher is null if createSetup never ran.
   */
  @Override
	public final void release() {
		taskQueue.clear();
		PollingScheduler scheduler = refresher;
		if(scheduler != null) {
			Timer timer = scheduler.timer;
			if(timer != null) {
				timer.cancel();
				scheduler.timer = null;
			}
		}
		super.release();
	}

	/**
	 * Example: with only channel 1 active, activeCount 1 gives fallbackChannel 0 and activeCount
	 * 2. The decoders then skip channel 0's two bytes and read channel 1 at offset 2. activeCount
	 * is overwritten in place with the rounded value.
	 */
	public final void configureRanges() {
		fallbackChannel = -1;
		// With no active channel, fallbackChannel becomes 0 while activeCount stays 0.
		if(activeCount == 0 || activeCount == 1 || activeCount == 3) {
			for(int i = 0; i < 4; i++) {
				if(!getChannel(i).isActive()) {
					fallbackChannel = i;
					break;
				}
			}
		}
		// channels are sent in pairs
		if(activeCount == 1) {
			activeCount = 2;
		}
		if(activeCount == 3) {
			activeCount = 4;
		}

		if(getBandValue(10) < 3.0) {
			selectRange(new ChannelRange[] {
		    new ChannelRange(400.0, 11, 1, 1),
		    new ChannelRange(1000.0, 10, 1, 1),
		    new ChannelRange(1993.0, 9, 1, 1),
		    new ChannelRange(8930.0, 7),
		    new ChannelRange(18500.0, 6),
		    new ChannelRange(38000.0, 5),
		    new ChannelRange(100000.0, 4),
		    new ChannelRange(200000.0, 3),
		    new ChannelRange(400000.0, 2),
		    new ChannelRange(1200000.0, 1)
		}, 2000.0, 100000.0);
		} else {
			selectRange(new ChannelRange[] {
		    new ChannelRange(200.0, 11, 1, 1),
		    new ChannelRange(500.0, 10, 1, 1),
		    new ChannelRange(996.5, 9, 1, 1),
		    new ChannelRange(4465.0, 7),
		    new ChannelRange(9250.0, 6),
		    new ChannelRange(19000.0, 5),
		    new ChannelRange(50000.0, 4),
		    new ChannelRange(100000.0, 3),
		    new ChannelRange(200000.0, 2),
		    new ChannelRange(600000.0, 1)
		}, 2000.0, 100000.0);
		}

		// Skipped until notifyEnabled is set, as createSetup does at its end.
		if (notifyEnabled) listener.setSize(200);
	}

  /**
   * Code 1903 restores the values from resetSettings before the base class handles the code.
   */
  @Override
	public final void setSize(int arg) {
		if(arg == 1903) resetSettings();
		super.setSize(arg);
	}

	/**
	 * Static methods cannot use super, so these wrappers let the static methods reach the base
	 * setters directly; calling the public overrides instead would only post new tasks.
	 */
	private void superSetScale(int value) {
		super.setScale(value);
	}

	private void superSetControl(int index, int amount) {
		super.setControl(index, amount);
	}

	private void superSetChannelGain(int channel, int amount) {
		super.setChannelGain(channel, amount);
	}

	private void superSetRange(int index) {
		super.setRange(index);
	}

	private void superSetFilter(int index) {
		super.setFilter(index);
	}

	private void superSetViewIndex(int index) {
		super.setViewIndex(index);
	}

	private void superSetLevel(double level) {
		super.setLevel(level);
	}
}
