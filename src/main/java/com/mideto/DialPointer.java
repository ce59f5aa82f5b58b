/*
 * Keeps a time value for one bar and turns it into a degree or percent label for a
 * PistonCycleGraph. update runs the FilterState update and then updateLabel. updateFromPercent
 * goes the other way: it turns the stored percent into a pixel position between the two source
 * cursors, then back into time through the ScopeView. animateToMidpoint places the bar from the
 * ordered source positions. The static draw renders the bar, cap, label box and marker, and writes
 * baseY and lineY back into the shared graph config.
 */
package com.mideto;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

// Bar positioned between two source cursors; its label shows the position
// relative to them as degrees or percent, depending on the graph's scale mode
final public class DialPointer extends FilterState {

    /**
     * Graph that supplies scaleMode, the cursor list, paints and layout sizes; read on every label
     * update and draw.
     */
    public final PistonCycleGraph config;
    public String label; // results text
    public float percent; // last computed result
    public final FilterState startSource, endSource;
    public boolean visible; // to control drawing

    public DialPointer(PistonCycleGraph config, FilterState startSource, FilterState endSource) {
        this.config = config;

        this.startSource = startSource;
        this.endSource = endSource;

        label = "";
        visible = true;
    }

    // Special implementation of FilterState.update(), updates label with result
    @Override
    public final double update(ScopeView view, float adaptationRate) {
        // The base update runs first so the label reflects the value it just produced.
        double r = super.update(view, adaptationRate);
        updateLabel();
        return r;
    }

    /**
     * Modes 0, 1 and 3 read config.cursors entries 0 and 1, which must exist; mode 2 reads
     * startSource and endSource. Any other mode leaves percent and label unchanged. Equal endpoint
     * values divide by zero and give a non-finite percent.
     */
    public final void updateLabel() {
        ArrayList<FilterState> cursors = config.cursors;
        switch (config.scaleMode) {
            case 0:
            case 1:
                // Modes 0 and 1 scale the cursor span to 720 degrees: cursors at 0.0 and 0.02 with
                // value 0.005 give 0.005 * 720 / 0.02 = 180.0º.
                float r1 = (value - cursors.get(0).value) * 720f;
                percent = r1 / (cursors.get(1).value - cursors.get(0).value);
                label = String.format("%.1fº", percent);
                break;
            case 2:
                float r2 = (value - startSource.value) * 360f;
                percent = r2 / (endSource.value - startSource.value);
                label = String.format("%.1fº", percent);
                break;
            case 3:
                float r3 = (value - cursors.get(0).value) * 100f;
                percent = r3 / (cursors.get(1).value - cursors.get(0).value);
                // The %d format needs an int, so percent is truncated toward zero: 75.9 prints as
                // 75 %.
                label = String.format("%d %%", (int) percent);
                break;
            default:
                break;
        }
    }

    // Map percent value to position
    public final void updateFromPercent(ScopeView view) {
        // Uses the same 720, 360 and 100 scales as updateLabel, but in every mode it interpolates
        // between the startSource and endSource pixel positions. For example, positions 100 and
        // 300 with percent 90 in mode 2 give 100 + 200 * 90 / 360 = 150. Other modes keep the
        // current position.
        switch (config.scaleMode) {
            case 0:
            case 1:
                position = startSource.position + (endSource.position - startSource.position) * (percent) / 720.0f;
                break;
            case 2:
                position = startSource.position + (endSource.position - startSource.position) * (percent) / 360.0f;
                break;
            case 3:
                position = startSource.position + (endSource.position - startSource.position) * (percent) / 100.0f;
                break;
            default:
                break;
        }

        // Map output
        target = value = (float) view.pixelToTime(position);
    }

    /**
     * Orders the two source positions so iy is the smaller and ix the larger, then makes the same
     * Helpers.scaledOffsetF(ix, iy, 2, iy) call in either branch. The result goes to
     * updateWithLimit, and the label is then refreshed from the new value.
     */
    public final void animateToMidpoint(ScopeView v) {
        float ix, iy;
        if (startSource.position < endSource.position) {
            iy = startSource.position;
            ix = endSource.position;
            updateWithLimit(v, Helpers.scaledOffsetF(ix, iy, 2, iy));
        } else {
            ix = startSource.position;
            iy = endSource.position;
            updateWithLimit(v, Helpers.scaledOffsetF(ix, iy, 2, iy));
        }

        updateLabel();
    }

    // static drawer function
    public static void draw(DialPointer pointer, Canvas c, ScopeView view) {
        if (!pointer.visible) return;

        PistonCycleGraph config = pointer.config;
        Paint labelPainter = config.linePaint;

        float labelHeight = view.textHeight;
        float labelWidth = config.labelWidth;

        float y1 = config.top + config.graphHeight;
        float y2 = config.top + labelHeight;

        // Layout results are stored in the shared config, so each draw overwrites config.baseY and
        // config.lineY for any other code that reads them.
        config.baseY = y1;
        // Bars use a different height
        config.lineY = y2 + config.padding * 2f;

        // Results text box
        float px = pointer.position;

        float px1 = px - labelWidth / 2.0f;
        float px2 = px + labelWidth / 2.0f;

        // Two segments: a vertical bar from lineY down to 2 px above the graph bottom, and a
        // horizontal cap labelWidth wide centred on the bar; labelWidth 40 at px 100 spans 80 to
        // 120.
        float[] lines = new float[]{
                px, config.lineY, px, y1 - 2f,
                px1, config.lineY, px2, config.lineY,
        };
        c.drawLines(lines, config.linePaint);

        // The label box spans px ± valueWidth / 2.5, which is 0.8 of valueWidth in total. Its
        // vertical coordinate is lineY minus twice the view padding minus 1 px.
        view.drawLabelBox(c, pointer.label, px - config.valueWidth / 2.5f, px + config.valueWidth / 2.5f, config.lineY - view.padding * 2 - 1.0f, false);
        view.drawShape(c, pointer.position, config.top + config.graphHeight, labelPainter);
    }
}
