/*
 * Draws text on top of the marker overlay: a translucent DEMO watermark in the middle, the sample
 * rate and count at the bottom right with an HD depth suffix, a red Sweep Lock tag left of that,
 * and an FPS/SPS readout. Callers set showDemo, showFps, sweepLock, sampleRate, sampleCount and
 * depthExponent, and draw() reads them on every frame. onEvent re-fits the watermark size on
 * events 0 and 4.
 */
package com.mideto;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.appcompat.content.res.AppCompatResources;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

public class GraphOverlay extends MarkerOverlay {

    public final Rect demoBounds;
    /**
     * Measured height of DEMO at demoTextSize; draw() moves the baseline down by half of it so the
     * word sits centered vertically.
     */
    public float demoTextHeight;
    public float demoTextSize;
    public float textX;
    public float textY;
    public String labelText;
    public int depthExponent;
    public double sampleRate;
    public int sampleCount;

    public boolean showFps = false;
    public boolean showDemo = false;
    public boolean sweepLock = false;

    public GraphOverlay(final ScopeView host) {
        super(host);
        AppCompatResources.getDrawable(MainActivity.getInstance(), R.drawable.high_v);
        Paint labelPaint = new Paint(this.paint);
        float size = (float) ((int) host.getResources().getDimension(R.dimen.graph_highVoltageTxt));
        labelPaint.setTextSize(size);
        labelPaint.setColor(Color.RED);
        Paint demoPaint = DrawUtils.makeViewTextPaint(host, 0xffffffff, "bender_light.otf", 20.0f, 200);
        demoPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.getFontMetrics();
        this.demoBounds = new Rect();
        this.visible = true;
    }

    // Fits the "DEMO" watermark to 80% of the chart width
    public final void layoutDemoText() {
        this.demoBounds.right = 0;
        // Keeps the returned size in demoTextSize, which draw() reapplies before drawing the
        // watermark; the bounds below are measured with the paint as this call leaves it.
        this.demoTextSize = DrawUtils.setTextSizeToWidth(this.paint, ((float) this.host.widthScale) * 0.8f, "DEMO");
        Rect r = new Rect();
        this.paint.getTextBounds("DEMO", 0, 4, r);
        this.demoTextHeight = (float) r.height();
    }

    // Writes the sample rate and count at (x, y), e.g. under the chart in a report.
    public final void drawPlotMarker(Canvas canvas, int y, int x, Paint p) {
        canvas.drawText(NumberFormat2.formatNumber(this.sampleRate, 3) + "   " + this.sampleCount + " Sa", x, y, p);
    }

    @Override
    public final void onEvent(final ChartView host, final int what) {
        super.onEvent(host, what);
        // Other event codes leave the watermark layout unchanged.
        if (what != 0 && what != 4) {
            return;
        }
        layoutDemoText();
    }

    @Override
    public final void draw(final ScopeView host, final Canvas canvas) {
        if (!this.visible) {
            return;
        }
        super.draw(host, canvas);

        if (this.showDemo) {
            this.paint.setColor(Color.GRAY);
            this.paint.setTextAlign(Paint.Align.CENTER);
            // Alpha 50 out of 255 makes the watermark about one fifth opaque.
            this.paint.setAlpha(50);
            this.paint.setTextSize(this.demoTextSize);
            canvas.drawText("DEMO", this.host.centerX, this.host.centerY + (this.demoTextHeight / 2f), this.paint);
        }

        if (this.sampleCount > 0) {
            host.textPaint.setTextAlign(Paint.Align.RIGHT);
            // Right-aligned 6 dp inside rightPad on the host baseline, so the label grows
            // leftward.
            this.textX = this.host.rightPad - DrawUtils.dpToPx(6f);
            this.textY = host.baselineY;
            this.labelText = "   ".concat(NumberFormat2.formatNumber(this.sampleRate, 3)).concat("   ");
            this.labelText = Helpers.appendInt(new StringBuilder(this.labelText), this.sampleCount, " Sa");

            // The depth suffix appears only above exponent 8. Exponent 12 gives 4096 and HD4096;
            // exponent 13 gives 8192, which is over 5000, shown as HD8k by integer division. index
            // is reused as scratch.
            if (this.depthExponent > 8) {
                this.index = (int) Math.pow(2.0d, (double) this.depthExponent);
                if (this.index > 5000) {
                    this.labelText = Helpers.newBuilderTexts(this.labelText, "   HD").append(this.index / 1000).append("k").toString();
                } else {
                    this.labelText = Helpers.newBuilderTexts(this.labelText, "   HD").append(this.index).toString();
                }
            }
            canvas.drawText(this.labelText, this.textX, this.textY, host.textPaint);
        }
        if (this.sweepLock) {
            // Places Sweep Lock left of the sample label using the last measured labelText and
            // textX, or at the right edge when no sample label was drawn this frame.
            if (this.sampleCount > 0) {
                // Alignment is still RIGHT from the sample label, so moving textX left by the
                // label's width makes Sweep Lock end where the label starts.
                this.textX -= host.textPaint.measureText(this.labelText);
            } else {
                host.textPaint.setTextAlign(Paint.Align.RIGHT);
                this.textX = this.host.rightPad - DrawUtils.dpToPx(6f);
                this.textY = host.baselineY;
            }
            // index holds the paint's color, so the red of the tag does not carry over to later
            // text drawn with textPaint.
            this.index = host.textPaint.getColor();
            host.textPaint.setColor(Color.rgb(255, 50, 50));
            canvas.drawText("Sweep Lock", this.textX, this.textY, host.textPaint);
            host.textPaint.setColor(this.index);
        }
        if (this.showFps) {
            this.index = host.textPaint.getColor();
            host.textPaint.setColor(Color.GRAY);
            this.textX = this.host.rightPad - DrawUtils.dpToPx(6f);
            // Placed 6 dp inside the right and bottom padding. FPS comes from startSlot and SPS
            // from endSlot, and each is shown only when its slot exists.
            this.textY = this.host.bottomPad - DrawUtils.dpToPx(6f);
            this.labelText = "";
            if (this.startSlot != null) {
                this.labelText = Helpers.appendInt(new StringBuilder(this.labelText).append("FPS: "), this.startSlot.rate, "  ");
            }
            if (this.endSlot != null) {
                this.labelText = this.labelText + "SPS: " + this.endSlot.rate;
            }
            canvas.drawText(this.labelText, this.textX, this.textY, host.textPaint);
            host.textPaint.setColor(this.index);
        }
    }
}
