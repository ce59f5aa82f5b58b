/*
 * Holds one channel's display and export properties as volatile fields. They are filled either
 * from a ChannelState2 snapshot or from bare defaults for an index. setSamples can add a
 * little-endian float sample buffer.
 */
package com.mideto;

import com.mideto.hscope.MainActivity;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class ChannelInfo2 {

    public volatile int channelIndex;
    public volatile String channelName;
    public volatile String scaleText;
    public volatile String couplingText;
    public volatile double scale;
    public volatile String probeText;
    public volatile double voltageMax;
    public volatile double voltageMin;
    public volatile double extra;
    public volatile double multiplier;
    public volatile ByteBuffer samplesBuffer;
    public volatile String filterText;

    public ChannelInfo2(ChannelState2 state) {

        channelIndex = state.channelIndex;
        channelName = state.label;
        scaleText = NumberFormat2.unitSuffix(1.0, state.attenuation);
        // Coupling code 1 reads as AC; every other code reads as DC.
        couplingText = state.coupling == 1 ? "AC" : "DC";
        scale = state.calc.maxValue;
        probeText = state.unit;
        // A non-empty probe text wins; null or empty falls back to the task context's name for
        // this channel.
        if (state.probe != null && !state.probe.isEmpty()) {
            filterText = state.probe;
        } else {
            filterText = MainActivity.getInstance().taskContext.getChannelName(channelIndex);
        }
        // Scale by 10000, cut to int and divide back, truncating toward zero at four decimals:
        // 1.23456 gives 1.2345 and -1.23456 gives -1.2345.
        voltageMin = (double) ((int) (((double) state.calc.min) * 10000)) / 10000;
        voltageMax = (double) ((int) (((double) state.calc.max) * 10000)) / 10000;
        extra = state.position;
        multiplier = state.zeroLevel;
    }

    public final void setSamples(int size, float[] data) {

        samplesBuffer = ByteBuffer.allocateDirect(size * 4);
        // Byte order must be set before asFloatBuffer, because the view takes the order in force
        // when it is created; data must hold at least size values.
        samplesBuffer.order(ByteOrder.LITTLE_ENDIAN);
        FloatBuffer buffer = samplesBuffer.asFloatBuffer();

        for (int i = 0; i < size; i++) {
            buffer.put(data[i]);
        }
        ((Buffer) buffer).rewind();
    }

    public ChannelInfo2 (int index) {

        this.channelIndex = index;
        this.channelName = "CH-" + (this.channelIndex + 1);
        // Extremes start inverted: max at the lowest double, min at the highest.
        this.voltageMax = -Double.MAX_VALUE;
        this.voltageMin = Double.MAX_VALUE;
        this.scale = 0;
        this.extra = 0;
        this.multiplier = 1.0;
        this.samplesBuffer = null;
    }

}
