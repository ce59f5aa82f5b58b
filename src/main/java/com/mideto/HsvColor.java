package com.mideto;

import android.graphics.Color;

public class HsvColor {
	public final float[] hsv = new float[3];
	public float low;
	public float high;
	public int rgb;
	public float[] buffer;

	public HsvColor(float MIN, float Mid, float[] hsv) {
		this.setHsv(MIN, Mid, hsv);
	}

	/**
	 * Returns the stored hue and saturation with the given value.
	 *
	 * @param first value component
	 *
	 * @return buffer
	 */
	public final float[] withValue(final float first) {
		// The buffer is created once and reused, so callers must copy it if they keep it.
		if (buffer == null) {
			buffer = hsv.clone();
		}
		buffer[0] = hsv[0];
		buffer[1] = hsv[1];
		buffer[2] = first;
		return buffer;
	}

	/**
	 * @param MIN   low
	 * @param Mid   high
	 * @param value HSV
	 */
	public final void setHsv(float MIN, float Mid, float[] value) {
		this.low = MIN;
		this.high = Mid;
		hsv[0] = value[0];
		hsv[1] = value[1];
		hsv[2] = value[2];
		// rgb is worked out again on every set, so it always matches hsv.
		this.rgb = Color.HSVToColor(hsv);
	}
}
