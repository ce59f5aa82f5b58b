/*
 * Draws a grey, right-aligned "FPS: … SPS: …" readout 6 dp in from the view's right and bottom
 * padding, after the base marker drawing. Each part appears only when its slot exists, and the
 * text colour is put back afterwards.
 */
package com.mideto;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class FrameRateOverlay extends MarkerOverlay {
    public boolean enabled = false;

    public float textX;
    public float textY;
    public String text;

    public FrameRateOverlay(ScopeView host) {
        super(host);

        view.addOverlay(this);
        visible = true;
    }

    @Override
    public final void draw(ScopeView host, Canvas canvas) {
        super.draw(host, canvas);
        if (visible && enabled) {
            // The inherited index field briefly holds the paint's old colour so it can be restored
            // at the end. The alignment is left as RIGHT.
            index = host.textPaint.getColor();
            host.textPaint.setColor(Color.GRAY);
            host.textPaint.setTextAlign(Paint.Align.RIGHT);

            textX = view.rightPad - MathUtils.dpToPx(6.0f);
            textY = view.bottomPad - MathUtils.dpToPx(6.0f);
            text = "";
            if (startSlot != null) {
                text = Helpers.appendInt(new StringBuilder().append(text).append("FPS: "),
                        startSlot.rate, "  ");
            }
            if (endSlot != null) {
                text += "SPS: " + endSlot.rate;
            }
            canvas.drawText(text, textX, textY, host.textPaint);
            host.textPaint.setColor(index);
        }
    }

    /**
     * Events are ignored; only draw changes what is shown.
     */
    @Override
    public final void onEvent(ChartView host, int variant) {
    }
}
