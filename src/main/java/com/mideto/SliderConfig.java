/*
 * Configures and opens a popup slider beside a host view. Each show builds a fresh VerticalSlider
 * bound to this object, sets its starting value and replaces popup with a new focusable window.
 */
package com.mideto;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/** A vertical slider shown in a popup at the right edge of a view; values run startAlpha..endAlpha. */
public final class SliderConfig {
    public final View host;
    public final float widthDp;
    public final int marginDp;
    public float startAlpha = 0f, endAlpha = 1f;
    public int yOffset = 0xE0202020, yPosition = 0xFF888888;
    public GainListener listener;
    public PopupWindow popup = new PopupWindow();

    public SliderConfig(View host, float widthDp, int marginDp) {
        this.host = host;
        this.widthDp = widthDp;
        this.marginDp = marginDp;
    }

    public final void show(float value) {
        VerticalSlider slider = new VerticalSlider(this, host.getContext());
        slider.setPosition(value);
        int margin = DrawUtils.dpToPx(marginDp);
        // The height fills the host minus one margin above and one below, never under 1 px. A 400
        // px host with a 16 px margin gives 368; an unmeasured host of height 0 gives 1.
        popup = new PopupWindow(slider, DrawUtils.dpToPx(widthDp), Math.max(1, host.getHeight() - 2 * margin), true);
        // Because the window is focusable, touches outside it dismiss the popup.
        popup.setOutsideTouchable(true);
        popup.showAtLocation(host, Gravity.END | Gravity.CENTER_VERTICAL, margin, 0);
    }
}
