/*
 * Sizes a SoundEngine's buffer from its current ChannelRange and then sets the delay of the
 * engine's extra task, and it holds two tables of ranges. configureSampling always ends by calling
 * updateBufferSize, so the delay is refreshed after each buffer change.
 */
package com.mideto;

public class ChannelTable {
    public static void configureSampling(SoundEngine engine) {
        ChannelRange freqScale = engine.getCurrentRange();
        double sampleRate = freqScale.frequency;
        int blockDiv = freqScale.step;
        int bufferSize;
        if (FeatureFlags2.getBoolean2("setHighRes", false)
                && sampleRate <= 1000000 && engine.highResMode) {
            // High-res path needs the "setHighRes" flag, a frequency of at most 1,000,000 and
            // engine.highResMode; with step 4 this gives 16384 / 8 = 2048, against 2048 / 8 = 256
            // on the normal path. Step must not be 0, or the integer division throws.
            bufferSize = 16384 / (blockDiv * 2);
            engine.setBufferSizeCode(blockDiv);
        } else {
            bufferSize = 2048 / (blockDiv * 2);
            engine.setParam(8.0, 1);
        }
        engine.blockSize = blockDiv;
        engine.setParam(bufferSize, 2);
        updateBufferSize(engine);
    }

    public static void updateBufferSize(SoundEngine engine) {
        double sampleRate = engine.getCurrentRange().frequency;
        int speedMulti = 0;
        if (sampleRate == 500000) {
            speedMulti = 5;
        } else if (sampleRate == 200000) {
            speedMulti = 5;
        } else if (sampleRate == 100000) {
            speedMulti = 10;
        }

        // Divides 1,000,000 by the frequency over 2048: 500,000 gives 4096, which the floor of 5 ×
        // 1000 lifts to 5000; 100,000 gives 20480, above its floor of 10,000; 1,000,000 gives 2048
        // with no floor. A frequency of 0 makes the float division infinite and Math.round gives
        // Integer.MAX_VALUE.
        int lowLimit = Math.round(1000000f / ((float) sampleRate / 2048f));
        if (lowLimit < speedMulti * 1000) {
            lowLimit = speedMulti * 1000;
        }
        // State 2 overrides the computed value with no delay at all.
        if (engine.state == 2) {
            lowLimit = 0;
        }
        engine.extraTask.delay = lowLimit;
    }

    /**
     * Two range tables, each ordered by rising first constructor argument; the later rows use the
     * three-argument constructor.
     */
    public static final ChannelRange[] highFreqScales = {
        new ChannelRange(250, 32, 32*4, 1),
        new ChannelRange(500, 32, 16*4, 1),
        new ChannelRange(1000, 32, 8*4, 1),
        new ChannelRange(2000, 32, 4*4, 1),
        new ChannelRange(8000, 32, 1*4, 1),
        new ChannelRange(16000, 32, 1*2, 1),
        new ChannelRange(25000, 25, 1, 1),
        new ChannelRange(50000, 5, 1, 1),
        new ChannelRange(100000, 10, 1, 1),
        new ChannelRange(200000, 20, 1),
        new ChannelRange(500000, 50, 1),
        new ChannelRange(1000000, 1, 1),
        new ChannelRange(2000000, 2, 1),
        new ChannelRange(4000000, 4, 1),
        new ChannelRange(8000000, 8, 1),
        new ChannelRange(16000000, 16, 1),
        new ChannelRange(24000000, 24, 1),
        new ChannelRange(48000000, 48, 1)
    };

    public static final ChannelRange[] lowFreqScales = {
        new ChannelRange(500, 20, 100*4, 1),
        new ChannelRange(1000, 20, 50*4, 1),
        new ChannelRange(2000, 20, 25*4, 1),
        new ChannelRange(5000, 20, 10*4, 1),
        new ChannelRange(10000, 20, 5*4, 1),
        new ChannelRange(25000, 10, 1*4, 1),
        new ChannelRange(50000, 20, 1*4, 1),
        new ChannelRange(125000, 50, 1*4, 1),
        new ChannelRange(250000, 50, 1*2),
        new ChannelRange(500000, 50, 1),
        new ChannelRange(1000000, 1, 1),
        new ChannelRange(2000000, 2, 1),
        new ChannelRange(4000000, 4, 1),
        new ChannelRange(8000000, 8, 1),
        new ChannelRange(16000000, 16, 1),
        new ChannelRange(24000000, 24, 1),
        new ChannelRange(48000000, 48, 1)
    };
}
