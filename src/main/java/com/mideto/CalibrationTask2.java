/*
 * Runs a channel calibration as a state machine that callers poll through isReady until it returns
 * true; each step happens only on a poll where tickTimeout reports true. After the setup stages,
 * each tick waits until no channel buffer is busy and then counts a sample. At 32 samples the
 * per-channel averages are divided, queued as text lines, and a channel-0 offset is written into
 * the calibration data and verified.
 */
package com.mideto;

import java.util.ArrayList;

public class CalibrationTask2 extends AcquisitionBase {
    public int sampleCount;
    public int stage;
    /**
     * Holds one running average per channel, with four slots, so capacity must not exceed four.
     */
    public final float[] averages = {0.0F, 0.0F, 0.0F, 0.0F};

    public CalibrationTask2(int var1) {
        super(var1);
        setThreshold(0);
    }

    @Override
    public final void process() {
        CalibrationData2.instance.getOffsets(0)[0] = CalibrationData2.instance.data.offsets[0];
    }

    @Override
    public final boolean isReady() {
        if (this.tickTimeout()) {
            int channel;
            float offset;
            // Stage 0 resets the FPGA channel registers, raises the threshold to 2 and returns
            // false, so the next timed tick, stage 1, is the first to put the threshold back to 0
            // and go on to sampling.
            if (stage == 0) {
                FpgaController.getInstance().resetChannelRegisters();
                setThreshold(2);
                ++stage;
                return false;
            }

            if (stage == 1) {
                setThreshold(0);
                ++stage;
            }

            for (channel = 0; channel < capacity; ++channel) {
                if (buffers[channel].busy) {
                    MarkerInterface slot = this.slots[channel];
                    return false;
                }
            }

            ++sampleCount;
            // At 32 samples each average is divided by sampleCount; for example, 64.0 becomes 2.0.
            // A failed verify also queues an error line.
            if (sampleCount >= 32) {
                ArrayList queue = this.queue;
                for (channel = 0; channel < capacity; ++channel) {
                    averages[channel] /= (float) sampleCount;
                    String line = Helpers.newBuilderIntTexts(channel, "average[", "]=").append(averages[channel]).toString();
                    queue.add(line);
                }

                double average = averages[0];
                offset = (float) (0.0 / (this.buffers[0].buffer.getCurrentValue() / 55 * average / buffers[0].buffer.gain));
                CalibrationData2 calibrationData2 = this.mode;
                calibrationData2.getOffsets(0)[0] = offset;

                queue.add("ch1[0]=" + offset);

                boolean verified = calibrationData2.verify(0, 0);
                buffers[0].setTimeBase(0);
                if (!verified) {
                    queue.add("校验错误！");
                }

                queue.add("channel different Calibrate end >>>>>>>>>>>");
                return true;
            }
        }

        return false;
    }

}
