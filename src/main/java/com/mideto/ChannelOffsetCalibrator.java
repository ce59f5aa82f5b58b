/*
 * Calibrates per-channel offset coefficients as a polling state machine: each isReady call that
 * passes tickTimeout with no busy buffer does one step. Phase 0 records a level and sets voltIndex
 * 220; phase 1 records another, sets -220, steps each coefficient in column currentChannel by the
 * difference and keeps the best. Once stableCount reaches 6 in a round without improvement, the
 * best values are restored and checked against mode, and the next column begins; isReady returns
 * true only when calibration ends.
 */
package com.mideto;

import java.util.Arrays;

public class ChannelOffsetCalibrator extends AcquisitionBase {

    public final float[] bestAdvance = new float[4];  // 每个通道的最小差值
    public final float[] bestBias = new float[4];     // 每个通道的最佳系数
    public final float[][] voltageLevels;             // 两个阶段的采样值
    /**
     * Rows start null; each row must be assigned, with at least 14 entries, before phase 1 runs,
     * since columns 0..13 are used.
     */
    public final float[][] channelSamples = new float[4][]; // 各通道各档位的系数
    public int stableCount;                          // 稳定计数
    public int currentChannel;                        // 当前处理的档位索引
    public int processPhase = 0;                      // 当前采样阶段（0/1）

    /**
     * 通道零点偏移校准器构造方法
     */
    public ChannelOffsetCalibrator(int buffer) {
        super(buffer);
        voltageLevels = new float[2][4];
        setThreshold(0);
    }

    @Override
    public final boolean isReady() {
        if (tickTimeout()) {
            final float[] chuckVol = new float[]{0.0f, 0.0f, 0.0f, 0.0f};

            // Waits until no channel is busy.
            int count = capacity;
            // capacity must not exceed 4, the length of the per-channel arrays above.
            for (int i = 0; i < count; i++) {
                if (buffers[i].busy) {
                    Object firstSlot = slots[i];
                    return false;
                }
            }

            if (processPhase == 0) {
                for (int i = 0; i < count; i++) {
                    voltageLevels[0][i] = chuckVol[i];
                    buffers[i].setVoltIndex(220);
                }
                processPhase = 1;
                return false;
            } else if (processPhase == 1) {
                for (int i = 0; i < count; i++) {
                    voltageLevels[1][i] = chuckVol[i];
                    buffers[i].setVoltIndex(-220);
                }
                processPhase = 0;

                boolean foundBetter = false;
                for (int i = 0; i < count; i++) {
                    float diff = voltageLevels[1][i] - voltageLevels[0][i];
                    // A strictly smaller magnitude counts as better; a tie keeps the earlier
                    // coefficient.
                    if (Math.abs(diff) < Math.abs(bestAdvance[i])) {
                        bestAdvance[i] = diff;
                        bestBias[i] = channelSamples[i][currentChannel];
                        foundBetter = true;
                    }

                    // 差值越小，调整步长越小
                    float step = Math.abs(mode.refSampleFor(currentChannel)) * (diff / 440f);
                    float absDiff = Math.abs(diff);
                    if (absDiff < 2) {
                        step /= 4;
                    } else if (absDiff < 4) {
                        step /= 2;
                    }

                    channelSamples[i][currentChannel] += step;
                }

                if (foundBetter) {
                    stableCount = 0;
                }
                if (stableCount < 6) {
                    stableCount++;
                    return false;
                }

                boolean hasNext = true;
                for (int i = 0; i < count; i++) {
                    // Restores the best coefficient found, undoing the last step taken above.
                    channelSamples[i][currentChannel] = bestBias[i];
                    queue.add("档位" + currentChannel + ", ch" + (i + 1) + "最佳值=" + bestAdvance[i] + ", 系数=" + bestBias[i]);
                    if (!mode.isWithinReference(currentChannel, i, bestBias[i])) {
                        queue.add("ch" + (i + 1) + "偏移量系数校准错误，结果超差。default vol=" + mode.refSampleFor(currentChannel));
                        hasNext = false;
                    }
                }

                // Any channel outside the reference ends the whole calibration, leaving
                // currentChannel on the failing column.
                if (!hasNext) {
                    return true;
                }

                currentChannel++;
                if (currentChannel > 13) {
                    queue.add("chCofitCalibrate finished >>>>>>>");
                    return true;
                }

                for (int i = 0; i < count; i++) {
                    buffers[i].setTimeBase(currentChannel);
                }
                stableCount = 0;
                // 1000 makes the first difference of the new column count as an improvement.
                Arrays.fill(bestAdvance, 1000f);
                return false;
            }
        }
        return false;
    }

    @Override
    public final void process() {
    }

}
