/*
 * Runs an iterative calibration of the acquisition channels, driven by repeated isReady polls.
 * Each evaluation waits for every buffer to go idle and for ten ticks, turns the accumulated sums
 * into per-channel averages, and then advances a state machine held in stage, subStep and phase.
 * Stage 0 records reference values, stage 1 searches couplingIndex and fills offsets with per-pair
 * coefficients, and stage 2 searches triggerIndex and fills per-channel gains. adjustStep shares
 * sums, targets, phase, savedCode and direction with isReady, so it is only meaningful after the
 * averages have been computed. Progress is logged as strings into queue.
 */
package com.mideto;

/**
 * 校准任务
 */
public class CalibrationTask extends AcquisitionBase {
    /**
     * Per-channel accumulators; isReady turns them into averages in place and zeroes all four
     * after each evaluation.
     */
    public final float[] sums = {0.0F, 0.0F, 0.0F, 0.0F};
    /**
     * Reference averages captured in stage 0; every coefficient is a target divided by the
     * measured average.
     */
    public final float[] targets = new float[4];
    /**
     * Only index 0 is used here: the register code that gave the closest average during the
     * current search.
     */
    public final short[] codes = new short[4];
    /**
     * Only index 0 is read: the closest average seen so far. It is reset to 0 at each stage
     * change, so the first measurement is compared against the full magnitude of the target.
     */
    public final float[] results = new float[4];
    public int sampleCount;
    public int stage;        //校准阶段    0：记录标准值；1：双通道fullscale；2：单通道fullscale
    /**
     * Position within the current stage: 0 is the register search, and later values select the
     * channel pair (stage 1, 1 to 6) or the single channel (stage 2, 1 to 4).
     */
    public int subStep;
    /**
     * State of adjustStep: 0 start, 1 coarse, 2 coarse after the first reversal, 3 and up counts
     * single-code steps.
     */
    public int phase;
    /**
     * Code held when the coarse search first reverses; it is returned when the search reverses
     * again.
     */
    public short savedCode;
    /**
     * In phases 1 and 2 the sign of the last coarse step (0 above target, -1 at or below); from
     * phase 3 it holds the phase value at which fine stepping ends.
     */
    public int direction;

    public CalibrationTask(final int cal) {
        super(cal);
        this.setThreshold(0);
    }

    @Override
    public final void process() {
        mode.data.initOffsets();
    }

    @Override
    public final boolean isReady() {
        // Nothing happens until tickTimeout reports a due tick; otherwise false is returned at the
        // end.
        if (this.tickTimeout()) {
            //等待所有通道空闲
            for (int i = 0; i < this.capacity; i++) {
                ScopeController4 inputHandler = buffers[i];
                // A busy buffer ends this tick before sampleCount or sums change, so the wait is
                // simply retried on the next tick.
                if (inputHandler.busy) {
                    MarkerInterface meter = slots[i];
                    return false;
                }
            }

            // Ten idle ticks are needed per evaluation; on earlier ticks sums are left untouched.
            sampleCount += 1;
            if (sampleCount < 10) {
                return false;
            }

            for (int i = 0; i < this.capacity; i++) {
                // Converts each accumulated sum to a mean plus a fixed 220; e.g. a sum of 500 over
                // 10 ticks gives 270. Only the first capacity entries are converted.
                sums[i] = (sums[i] / sampleCount) + 220.0F;
            }

            // First evaluation: the current averages become the targets and the active channels
            // are narrowed for the fullscale stage.
            if (stage == 0) {
                for (int i = 0; i < capacity; i++) {
                    targets[i] = sums[i];
                    queue.add("ch" + (i + 1) + " stdValue=" + targets[i]);
                }
                subStep = 0;
                phase = 0;
                //重置电压统计
                for (int i = 0; i < 4; i++) {
                    results[i] = 0.0F;
                }

                // With four channels only channels 0 and 1 stay active for the pair-wise stage;
                // otherwise only channel 0 stays active and stage 1 is skipped entirely.
                if (capacity == 4) {
                    buffers[2].disable();
                    buffers[3].disable();
                    queue.add("开始双通道fullscale校准");
                    stage = 1;
                } else {
                    buffers[1].disable();
                    queue.add("开始单通道fullscale校准。。。。。。");
                    stage = 2;
                }
            } else {
                CalibrationData2 entry = mode;
                short[] codes1 = codes;
                if (stage == 1) {
                    steps:
                    switch (subStep) {
                        case 0://第1步，找出多路 fullCode 电压
                            // Keeps the code whose average lies closest to targets[0], so the
                            // search ends on the best value seen rather than the last one tried.
                            if (Math.abs(sums[0] - targets[0]) < Math.abs(results[0] - targets[0])) {//选最佳
                                results[0] = sums[0];
                                codes1[0] = entry.data.couplingIndex;
                            }
                            CalibrationData calibrations = entry.data;
                            short step = this.adjustStep(calibrations.couplingIndex);

                            // 1000 is adjustStep's end signal: the best recorded code is restored
                            // and pair coefficients start on the next evaluation.
                            if (step == 1000) {
                                calibrations.couplingIndex = codes1[0];
                                queue.add("best doubleCH fullsacle=0x" + Integer.toHexString(codes1[0]));
                                subStep++;
                            } else {
                                calibrations.couplingIndex = step;
                            }

                            // The chosen code is written on every evaluation, including the final
                            // restore, and the 10-unit flush delay precedes the next measurement.
                            FpgaController.getInstance().writeShortRegister(calibrations.couplingIndex);
                            FpgaController.getInstance().flushBlockDelay(10);
                            break;

                        case 1:// 0 vs 1  系数k=标准电压/实际采样/不是斜率
                        case 2:// 0 vs 2
                        case 3:// 0 vs 3
                        case 4:// 1 vs 2
                        case 5:// 1 vs 3
                        case 6:// 2 vs 3
                            // Row subStep-1 names the pair measured in this evaluation;
                            // coefficients fill offsets two at a time, e.g. subStep 3 (channels 0
                            // and 3) writes offsets[4] and offsets[5].
                            int[][] mappings = {{0, 1}, {0, 2}, {0, 3}, {1, 2}, {1, 3}, {2, 3}};
                            final int[] pair = mappings[subStep - 1];
                            final int firstCh = pair[0];//min
                            final int secondCh = pair[1];//max

                            entry.data.offsets[(subStep - 1) * 2] = targets[firstCh] / sums[firstCh];
                            entry.data.offsets[((subStep - 1) * 2) + 1] = targets[secondCh] / sums[secondCh];

                            queue.add("ch" + (1 + firstCh) + " pianchaCofit=" + entry.data.offsets[(subStep - 1) * 2]
                                    + ";  ch" + (1 + secondCh) + " pianchaCofit=" + entry.data.offsets[((subStep - 1) * 2) + 1]);//通道偏差

                            FpgaChannelBlock channel = (FpgaChannelBlock) DecoderRegistry.getInstance().handlerAt(0);

                            // Each case reconfigures buffers and channel mode for the next pair in
                            // the table, so the averages seen on the next evaluation belong to
                            // mappings[subStep].
                            switch (subStep) {
                                case 1:  //0 vs 2
                                    if (capacity == 4) {
                                        buffers[1].disable();
                                        buffers[2].start();
                                    }
                                    break;

                                case 2://0 vs 3
                                    buffers[2].disable();
                                    buffers[3].start();
                                    break;

                                case 3://1 vs 2
                                    buffers[1].start();
                                    buffers[2].start();
                                    buffers[0].disable();
                                    buffers[3].disable();
                                    channel.setMode(1);
                                    break;

                                case 4: //1 vs 3
                                    buffers[2].disable();
                                    buffers[3].start();
                                    break;

                                case 5: //2 vs 3
                                    buffers[2].start();
                                    buffers[1].disable();
                                    channel.setMode(2);
                                    break;

                                // After the last pair only channel 0 runs again with mode 0, the
                                // search state is reset and stage becomes 2; the labelled break
                                // skips the subStep increment so stage 2 begins at subStep 0.
                                case 6:
                                    buffers[0].start();
                                    buffers[2].disable();
                                    buffers[3].disable();
                                    channel.setMode(0);
                                    stage += 1;
                                    phase = 0;
                                    //重置电压统计
                                    for (int j = 0; j < 4; j++) {
                                        results[j] = 0.0F;
                                    }
                                    subStep = 0;
                                    queue.add("开始单通道fullscale校准。。。。。。");
                                    break steps;

                                case 0:
                                default:
                                    break;
                            }
                            subStep += 1;
                            break;

                        default:
                            break;
                    }
                } else if (stage == 2) {
                    // Same closest-value search as in stage 1, this time on triggerIndex.
                    if (subStep == 0) {
                        if (Math.abs(sums[0] - targets[0]) < Math.abs(results[0] - targets[0])) {
                            results[0] = sums[0];
                            codes1[0] = entry.data.triggerIndex;
                        }
                        CalibrationData cals = entry.data;
                        short step1 = this.adjustStep(cals.triggerIndex);

                        if (step1 == 1000) {
                            cals.triggerIndex = codes1[0];
                            queue.add("best singleCH fullsacle=0x" + Integer.toHexString(codes1[0]));
                            subStep++;
                        } else {
                            cals.triggerIndex = step1;
                        }

                        FpgaController.getInstance().writeShortRegister(cals.triggerIndex); //写入FullTrigger
                        FpgaController.getInstance().flushBlockDelay(10);
                    } else if (subStep == 1 || subStep == 2 || subStep == 3 || subStep == 4) {
                        // Channel subStep-1 is measured alone; its gain is target over average,
                        // e.g. target 280 and average 275 give about 1.018.
                        int ch = subStep - 1;
                        entry.data.gains[ch] = targets[ch] / sums[ch];

                        queue.add("ch" + (subStep) + " pianchaCofit="
                                + entry.data.gains[ch]);

                        FpgaChannelBlock channel = (FpgaChannelBlock) DecoderRegistry.getInstance().handlerAt(0);

                        // After the last channel (subStep equals capacity, 4 or 2) the results are
                        // checked with isDefault and true is returned, the only path that ends the
                        // calibration.
                        if (subStep >= capacity) {

                            if (!entry.isDefault()) {//判断校准数值有效性
                                queue.add("校验错误！");
                            }

                            queue.add("channel different Calibrate end >>>>>>>>>>>");
                            return true;//退出
                        }
                        // Otherwise the next channel is selected: mode and buffer subStep start
                        // and the channel just measured is disabled.
                        channel.setMode(subStep);

                        buffers[subStep].start();//启动第n
                        buffers[ch].disable();
                        subStep++;
                    }
                }
            }

            // All four accumulators and the tick count restart after every evaluation, so each
            // step is judged on fresh samples.
            for (int i = 0; i < 4; ++i) {
                sums[i] = 0;
            }

            sampleCount = 0;
            return false;
        } else {
            return false;
        }
    }

    /**
     * Computes the next register code for a search that drives sums[0] toward targets[0],
     * returning 1000 when finished. It takes proportional coarse steps, then on the second
     * reversal returns the code held at the first reversal and walks one code per call for a
     * limited count. Returned codes stay within 0 to 63.
     */
    public final short adjustStep(short current) {
        float actual = sums[0];
        float target = targets[0];

        float NoDaoPrecent = (100 * (actual - target)) / target;
        // Each 0.3 percent deviation is one code; e.g. actual 230 and target 220 give 4.545
        // percent and a value of 15. Truncation makes deviations under 0.3 percent give 0.
        int value = (int) ((NoDaoPrecent) / 0.3f); //千分之三为一档

        int dir = -1;

        // The first call only records the starting sign, using the same encoding as dir (0 above
        // target, -1 at or below).
        if (phase == 0) {
            if (NoDaoPrecent > 0) direction = 0;
            else direction = -1;
            phase = 1;
        }

        if (phase == 1 || phase == 2) {
            if (NoDaoPrecent > 0) dir = 0;     //step方向

            short next = (short) (current + value);

            if (next > 63) next = 63;
            if (next < 0) next = 0;

            // A sign change, or a step that was clamped or was zero, counts as the search having
            // crossed or stalled.
            boolean changed = (dir != direction) || (next == current); //方向改变或码值不再变化

            if (phase == 1) {
                // First stall: remember the code just used and keep stepping under the new sign.
                if (changed) {
                    savedCode = current;//上次current
                    direction = dir;
                    phase = 2;
                    return next;
                }
            } else {
                if (changed) {
                    // Second stall: direction now stores the phase at which fine stepping ends;
                    // e.g. savedCode 20 and current 23 give 9, so phases 3 to 8 allow six single
                    // steps before 1000.
                    direction = 6 + Math.abs(savedCode - current); //剩余微调次数
                    phase = 3;
                    return savedCode; //恢复上次current
                }
            }
            return next;
        } else {
            //逐档微调，次数用尽后返回1000
            if (phase++ >= direction) {
                return 1000;
            }
            // Moves one code in the same sense as the coarse step: up when the average is above
            // target.
            short next = (short) (actual > target ? current + 1 : current - 1);
            if (next > 63) return 63;
            if (next < 0) return 0;
            return next;
        }
    }
}
