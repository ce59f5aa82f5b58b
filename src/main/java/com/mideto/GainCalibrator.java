/*
 * Drives a gain calibration step by step each time its timeout ticks, then rebuilds gain and
 * offset data when processed.
 */
package com.mideto;

public class GainCalibrator extends AcquisitionBase {
	public final int channelCount = 9;
	public final FpgaController calibrator;
	public final float[] gainSums;
	public int sampleCount;
	public int step;
	public GainCalibrator(int count) {
		super(count);
		gainSums = new float[4];
		calibrator = FpgaController.getInstance();
		setThreshold(0);
	}
	@Override
	public final boolean isReady() {
		if (tickTimeout()) {
			// Step 0 resets the channel registers, raises the threshold and returns. Step 1 lowers
			// it and falls through, and from then on every tick goes straight to the busy check.
			switch (step) {
				case 0: {
					calibrator.resetChannelRegisters();
					setThreshold(2);
					step++;
					return false;
				}
				case 1: {
					setThreshold(0);
					step++;
					break;
				}
			}
			ScopeController4 buffer;
			for (int i=0; i<capacity; i++) {
				buffer = buffers[i];
				if (buffer.busy) return false;
			}
			sampleCount++;
			// Only rounds where no buffer is busy are counted, and the tenth such round averages
			// each gain sum.
			if (sampleCount < 10) return false;
			String str = "====>";
			for (int i=0; i<capacity; i++) {
				gainSums[i] /= sampleCount;
				str += " ch["+i+"]=" + gainSums[i];
			}
			android.util.Log.w("GainCalibrator", "Method not decompiled: com.micsig.tbook.scope.Calibrate.ADgainCalibrateExt.doStateMachine():boolean");
			return false;
		}
		return false;
	}
	@Override
	public final void process() {
		mode.data.initGains();
		CalibrationData parser = mode.data;
		for (int i=0; i<parser.flags.length; i++) {
			parser.flags[i] = 0;
		}
		for (int ch=0; ch<4; ch++) {
			float[] fArr = CalibrationData2.instance.getChannelGains(ch);
			// Copies the table entry at index channelCount (9) into slot 9 of each of the four
			// channels' gain arrays.
			fArr[channelCount] = CalibrationData2.instance.data.gainTable[channelCount];
		}
		CalibrationData2.instance.data.initOffsets();
	}
}
