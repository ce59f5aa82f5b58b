package com.mideto;

/**
 * Controller for a single oscilloscope channel.
 * Queues hardware commands for acquisition start/stop,
 * vertical scale and timebase changes.
 */
public class ScopeController4 extends BaseChannel {
    
    /**
     * Volatile, so writes from one thread are seen by readers on another without locking.
     */
    public volatile double offset = 0.0;
    
    // Acquisition mode
    public int mode3 = 1;
    
    // Range values; index 0 is replaced by setRange
    public final double[] timeScales = {1E08, 2E07, 1.0, 1.0};
    
    // Limits for the index accepted by setVoltIndex
    public double minValue = -250d;
    public double maxValue = 250d;
    
    // Channel enabled state
    public volatile boolean enabled = false;
    public volatile boolean busy;
    
    /**
     * One holder per mode index, 0 and 1, created in the constructor.
     */
    public final ModeHolder[] channels;
    
    // Voltage scale state for this channel
    public final VoltageScale buffer;
    
    // Command queue for scope operations
    public final ChannelAction commander;
    
    public final int index;

    public ScopeController4(int channelIndex) {
        super(channelIndex);
        index = channelIndex;
        
        // The array size 2 must match the loop bound below.
        channels = new ModeHolder[2];
        buffer = new VoltageScale();
        commander = new ChannelAction(this);
        
        for (int i = 0; i < 2; i++) {
            channels[i] = new ModeHolder(i);
        }
    }
	
    /**
     * Starts data acquisition for this channel.
     */
    @Override
	public final void start() {
        // Marks the channel open so stop() will later send the stop commands.
        open = true;
        commander.reset();
        
        // Register numbers are offset by channelShift so each channel addresses its own register
        // block.
        int channelShift = commander.config.index;
        
        // Registers 5, 1 and 9 are queued in the same order as in setEnabled.
        commander.writeSingle(channelShift + 5);
        commander.writeSingle(channelShift + 1);
        commander.writeSingle(channelShift + 9);
        
        commander.writeRegister(8083677, 268435587);
        commander.sendChannelCommand(0, false);
	}

    /**
     * Stops data acquisition if it was started.
     */
    @Override
	public final void stop() {
		// Stop commands go out only after start() has set open; otherwise the call does nothing.
		if (open) {
            
            commander.writeRegister(196608, 0);
            commander.sendChannelCommand(2, false);
            
            // Releases 1 and 2 follow the stop write and send.
            commander.setState(1);
            commander.setState(2);
		}
	}

    @Override
	public final void close() {
	}
    
    /**
     * Clears open, so a later stop() sends nothing.
     */
    public final void disable() {
        open = false;
        commander.reset();
        commander.writeRegister(8083677, 268435587);
        commander.sendChannelCommand(1, false);
    }
    
    /**
     * Sets the range value and sends it to the hardware.
     */
    public final void setRange(double rangeValue) {
        // Only index 0 is overwritten; indexes 1 to 3 keep their initial values.
        timeScales[0] = rangeValue;
        commander.writeRegister(0, 2);
        commander.sendChannelCommand(61, false);
    }
	
    /**
     * Resets the acquisition mode to 1.
     */
    public final void resetMode() {
        mode3 = 1;
        
        commander.writeSingle(commander.config.index + 5);
        commander.writeRegister(1, 0);
        commander.sendChannelCommand(60, false);
    }
    
    public final void setMode() {
        commander.writeSingle(commander.config.index + 1);
        commander.writeRegister(65, 0);
        commander.sendChannelCommand(62, false);
    }

    /**
     * Sets the voltage scale index for this channel.
     * Values outside minValue..maxValue are ignored.
     */
    public final void setVoltIndex(int rangeIndex) {
        // The int is compared as a double against minValue..maxValue, inclusive at both ends;
        // out-of-range values return before any state changes.
        double value = (double) rangeIndex;
        if (value < minValue || value > maxValue) {
            return;
        }
        
        this.revision = rangeIndex;
        
        // Update the range index
        buffer.lookupScale(rangeIndex);
        
        int channelShift = commander.config.index;
        commander.writeSingle(channelShift + 1);
        // The 524288 bit moves with channelShift; with a shift of 0 the first word is 0x80000 |
        // 0x21040 = 0xA1040.
        commander.writeRegister((524288 << channelShift) | 0x21040, 0);
        commander.sendChannelCommand(8, true);
    }
	
	/**
	 * Enables or disables data acquisition on this channel.
	 * Updates both the enabled state and hardware channel configuration.
	 */
	public final void setEnabled(boolean channelEnabled) {
		// Locks on this so concurrent calls cannot both see the old state and queue duplicate
		// commands.
		synchronized (this) {
			boolean wasEnabled = this.enabled;
			
			if (channelEnabled) {
                // Registers are queued only on a false-to-true change; repeating a call with the
                // current state sends nothing.
                if (!wasEnabled) {
                    int channelShift = commander.config.index;
                    commander.writeSingle(channelShift + 5);
                    commander.writeSingle(channelShift + 1);
                    commander.writeSingle(channelShift + 9);
                    
                    commander.writeRegister(8083677, 268435587);
                }
            } else {
                if (wasEnabled) {
                    commander.writeRegister(8083677, 268435587);
                }
            }
			
			this.enabled = channelEnabled;
		}
	}
    
    /**
     * Sets the timebase index for this channel (0..13).
     */
    public final void setTimeBase(int timeBaseIndex) {
        // Indexes outside 0..13 are ignored and leave the buffer and hardware unchanged.
        if (timeBaseIndex < 0 || timeBaseIndex > 13) {
            return;
        }

        if (timeBaseIndex < 0 || timeBaseIndex > 13) {
            return;
        }
        
        // Update buffer timebase
        buffer.setRangeIndex(timeBaseIndex);
        
        int commandData1;
        int commandData2;

        int channelShift = commander.config.index;

        commander.writeSingle(channelShift + 1);
        commander.writeSingle(channelShift + 9);
        // With a shift of 0 this gives 0x80000 | 0x29040 = 0xA9040, and the second word is 0x80 |
        // 8 = 0x88.
        commandData1 = (524288 << channelShift) | 0x29040;
        commandData2 = 0x00000080 | (8 << channelShift);

        commander.writeRegister(commandData1, commandData2);
        // Two sends in order, 7 then 71; only the second passes true.
        commander.sendChannelCommand(7, false);
        commander.sendChannelCommand(71, true);
    }
}
