/*
 * Adapts a SliderConfig popup, whose position runs from 0 to 1, to a float range. show() turns the
 * stored value into a position. Each onGainChanged callback turns the position back into a value
 * and sends it to the Listener. The constructor registers this panel as the config's listener, so
 * minimum and maximum should be set before show().
 */
package com.mideto.hscope.ui;

import android.view.View;

import com.mideto.GainListener;
import com.mideto.SliderConfig;

/** Popup slider mapping its 0..1 position to minimum..maximum; reports the value as parameter 3. */
public final class SliderPanel implements GainListener {
    public interface Listener {
        boolean setParameter(int parameterId, double value);
    }

    public final SliderConfig config;
    public Listener listener;
    public float minimum = 0f, maximum = 1f, value;

    public SliderPanel(View host, float widthDp, int marginDp) {
        config = new SliderConfig(host, widthDp, marginDp);
        config.listener = this;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setMinimum(float minimum) {
        this.minimum = minimum;
    }

    public void setMaximum(float maximum) {
        this.maximum = maximum;
    }

    public void show() {
        // If maximum is not above minimum, the division would fail or invert, so the slider opens
        // at its middle; e.g. value 5 in 0..10 opens at 0.5.
        config.show(maximum > minimum ? (value - minimum) / (maximum - minimum) : 0.5f);
    }

    @Override
    public void onGainChanged(float position) {
        // This is the inverse of show's mapping: position 0.25 in the range 2..10 gives 2 + 0.25 ×
        // 8 = 4.
        value = minimum + position * (maximum - minimum);
        if (listener != null) listener.setParameter(3, value);
    }
}
