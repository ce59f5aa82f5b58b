/*
 * Tracks a time-axis position driven by touch. Both update methods convert a touch x into time and
 * return how many pixels the touch moved since the last call. smoothStep eases value toward target
 * by a fifth of the gap on each call.
 */
package com.mideto;

public class FilterState {
	public float value;
	public float target;
	public float position;
	public final float[] history;
	public final LabelSet filter;

	public FilterState() {
		this.history = new float[5];
		this.filter = new LabelSet();
	}

	public final void smoothStep() {
		// For example, value 10 with target 0 becomes 8, then 6.4, approaching the target without
		// overshooting it.
		this.value -= (this.value - this.target) / 5;
	}

	public final double updateWithLimit(ScopeView renderer, float touchX) {
		double delta = position - touchX;
		position = touchX;
		value = (float) renderer.pixelToTime(touchX);
		// Clamps to the controller's minimum time, then recomputes position from the clamped time
		// so position and value agree.
		if (value < renderer.touchController.getMinX(true)) {
			value = (float) renderer.touchController.getMinX(true);
			position = renderer.timeToX(value);
		}
		target = value;
		return delta;
	}

	public double update(ScopeView renderer, float touchX) {
		double delta = position - touchX;
		position = touchX;
		target = (float) renderer.pixelToTime(touchX);
		return delta;
	}
}
