/*
 * Draws two draggable time cursors over a scope chart, with a header that shows repeating labels
 * from a dash-separated order string, a ∆t and RPM readout, and four buttons. When the delta view
 * is on, it also draws one bar per column between the cursors. drawForeground converts the cursor
 * times to pixels, derives columnWidth and fills percentages from the first qualifying trace;
 * drawBackground then draws from those stored fields. onTouchEvent switches the buttons' flags,
 * saves two of them in PrefsStore and moves the cursors. onEvent rebuilds the layout and theme
 * when the view reports a change. Fields such as index, loopEnd, rectTop, labelY and cursorX are
 * scratch values that several methods overwrite.
 */
package com.mideto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.jnia;

import java.util.ArrayList;

/**
 * Registers itself as a listener on the ScopeView in the constructor and unregisters when onEvent
 * receives callback 999.
 */
public class CursorGraphView extends GraphLayer implements ScopeUpdateCallback
{
    /**
     * Copied from the view's heightScale; the header band runs from top down to top +
     * headerHeight.
     */
    public float headerHeight;
    public float width;
    public float left;
    public float top;
    /**
     * Half the pixel height of the measured "100%" text, used as the padding unit for label boxes
     * and bar spacing.
     */
    public float textHalfHeight;
    /**
     * Pixel x of cursor 0, recomputed from its time value on every drawForeground.
     */
    public float cursorLeftX;
    public float cursorRightX;
    /**
     * Pixel gap between the cursors divided by the number of harmonics entries; cursors at 100 and
     * 500 with four entries give 100.
     */
    public float columnWidth;
    public float cursorX;
    /**
     * Largest raw column sum found for the chosen trace, used to scale percentages to 0–100.
     */
    public double maxPercent;
    /**
     * Scratch loop bound shared by the draw methods; drawForeground also uses it as the sample
     * loop counter.
     */
    public int loopEnd;
    /**
     * Scratch counter shared by drawing and touch handling; it briefly holds a paint colour in
     * drawBackground before it is reused as a loop index.
     */
    public int index;
    /**
     * Data of the trace being measured; when it is null, the column sums come from the native jnia
     * calls instead.
     */
    public float[] samples;
    /**
     * Cursor grabbed on touch-down; it is set back to null on release.
     */
    public FilterState dragTarget = null;
    public boolean dragging;
    public final TimeoutControl settingsButton, graphButton, infinityButton;
    public final LockToggleControl toggleButton;
    public boolean showDelta = true;
    public boolean showRpm = false;
    public boolean nightMode = false;
    public final VehicleInfo settings;
    public final Rect textBounds;
    /**
     * Holds exactly two FilterState cursors: index 0 starts near the left edge and index 1 near
     * the right edge.
     */
    public final ArrayList cursors;
    /**
     * One value per column; after drawForeground each is a percentage of the largest column, with
     * one decimal place.
     */
    public final double[] percentages = new double[12];
    public final Paint buttonBackPaint;
    public final Paint buttonPaint;
    public final Paint gridPaint;
    public final Paint labelPaint;
    public final Paint goodPaint;
    public final Paint warnPaint;
    public final Paint badPaint;
    /**
     * Integers parsed from the fire order string, e.g. "1-3-4-2" gives [1, 3, 4, 2]; its size is
     * the column count between the cursors.
     */
    public final ArrayList harmonics = new ArrayList();
    /**
     * Scratch y or baseline value, reused as a button y, a strip bottom and the minimum sample
     * level.
     */
    public float rectTop;
    public float labelY;
    public float barY;

    /**
     * The order of construction matters: labelPaint and the buttons must exist before updateLayout
     * measures text and places buttons, and before applyTheme swaps their paints.
     */
    public CursorGraphView(ScopeView gView)
    {
        settings = gView.getOptionsMenu();
        textBounds = new Rect();
        cursors = new ArrayList();
        cursors.add(new FilterState());
        cursors.add(new FilterState());
        buttonBackPaint = DrawUtils.makePaint(Color.WHITE, Paint.Style.FILL, 1.0f, 255);
        buttonPaint = DrawUtils.makePaint(Color.WHITE, Paint.Style.FILL, 1.0f, 255);

        settingsButton = new TimeoutControl(R.drawable.btn_settings_2);
        settingsButton.setPaints(buttonPaint, buttonBackPaint, null);
        settingsButton.cornerRadius = DrawUtils.dpToPx(3.0f);
        settingsButton.listener = new ViewRedrawer(gView, 7);
        graphButton = new TimeoutControl(R.drawable.btn_bar_graph);
        graphButton.setPaints(buttonPaint, buttonBackPaint, null);
        graphButton.cornerRadius = DrawUtils.dpToPx(3.0f);
        graphButton.listener = new ViewRedrawer(gView, 8);
        infinityButton = new TimeoutControl(R.drawable.btn_infinity);
        infinityButton.setPaints(buttonPaint, buttonBackPaint, null);
        infinityButton.cornerRadius = DrawUtils.dpToPx(3.0f);
        infinityButton.listener = new ViewRedrawer(gView, 9);
        toggleButton = new LockToggleControl();
        toggleButton.setPaints(buttonPaint, buttonBackPaint, null);
        toggleButton.cornerRadius = DrawUtils.dpToPx(3.0f);
        toggleButton.listener = new ViewRedrawer(gView, 10);

        gridPaint = DrawUtils.makePaint(Color.GRAY, Paint.Style.FILL_AND_STROKE, 1.0f, 255);
        labelPaint = DrawUtils.makeViewTextPaint(gView, Color.GRAY, "bender.ttf", 12.0f, 255);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setFakeBoldText(true);
        labelPaint.setTextSize(DisplaySettings.getSetting(13));
        goodPaint = DrawUtils.makePaint(Color.GRAY, Paint.Style.FILL, 1.0f, 255);
        warnPaint = DrawUtils.makePaint(Color.GRAY, Paint.Style.FILL, 1.0f, 255);
        badPaint = DrawUtils.makePaint(Color.GRAY, Paint.Style.FILL, 1.0f, 255);
        // Restores the two toggles that onTouchEvent saves under the same keys.
        showDelta = PrefsStore.getBoolean2("ltb", false);
        showRpm = PrefsStore.getBoolean2("lti", false);

        updateLayout(gView);
        ((FilterState)cursors.get(0)).updateWithLimit(gView, gView.leftPad + gView.widthScale / 6.0f);
        ((FilterState)cursors.get(1)).updateWithLimit(gView, gView.rightPad - gView.widthScale / 6.0f);
        applyTheme();

        gView.addListener(this);

        if (settings != null)
        {
            String order = settings.fireOrder;
            // An empty or missing order falls back to four cylinders in sequence.
            if (order == null || order.isEmpty()) order = "1-2-3-4";

            // If a part is not an integer, parsing stops there; entries parsed before the bad part
            // stay in harmonics.
            try
            {
                String[] parts = order.split("-");
                for (String part : parts)
                {
                    harmonics.add(Integer.parseInt(part));
                }
            }
            catch (NumberFormatException ignored)
            {
            }
        }
    }

    /**
     * Clips to the header plus one text row, draws the optional percentage row, then the column
     * labels, the cursor markers, the ∆t and RPM text and the buttons.
     */
    @Override
    public final void drawBackground(ScopeView gView, Canvas canvas)
    {
        float minX, minY, maxX, maxY;
        canvas.save();
        minX = left;
        minY = top;
        maxX = minX + width;
        // The clip bottom leaves room under the header for one row of percentage text.
        maxY = (minY + headerHeight + textBounds.height()) + textHalfHeight * 2.0f;
        canvas.clipRect(minX, minY, maxX, maxY);
        if (dragging) gView.drawBorders(canvas);

        loopEnd = 0;

        // The percentage row needs at least two columns, which matches the early return in
        // drawForeground.
        if (showDelta && harmonics.size() >= 2)
        {
            rectTop = (top + headerHeight + textBounds.height()) + textHalfHeight * 2.0f;
            index = gridPaint.getColor();
            if (nightMode)
                gridPaint.setColor(Color.BLACK);
            else
                gridPaint.setColor(Color.rgb(50, 50, 50));
            // The dark strip spans every column cell: with centres at cursorLeftX + i·columnWidth,
            // the last cell ends at cursorRightX − columnWidth/2. For cursors at 100 and 500 with
            // four entries the strip runs from 48 to 402.
            canvas.drawRect(cursorLeftX - columnWidth / 2 - 2, top + headerHeight, cursorRightX - columnWidth / 2 + 2, rectTop, gridPaint);
            labelY = top + headerHeight + textBounds.height() + textHalfHeight;
            labelPaint.setColor(Color.BLACK);
            if (nightMode)
                gridPaint.setColor(Color.WHITE);
            else
                gridPaint.setColor(Color.GRAY);
            for (index = 0; index < harmonics.size(); ++index)
            {
                cursorX = cursorLeftX + index * columnWidth;
                // Each cell is inset 2 px from its neighbours so that the dark strip shows through
                // as separators.
                canvas.drawRect(cursorX - columnWidth / 2 + 2, top + headerHeight, cursorX + columnWidth / 2 - 2, labelY + textHalfHeight, gridPaint);
                canvas.drawText(Helpers.appendDouble(new StringBuilder(""), percentages[index], "%"), cursorX, labelY, labelPaint);
            }
        }

        rectTop = top + headerHeight - 2;
        labelY = top + textBounds.height() + textHalfHeight;

        if (nightMode)
        {
            labelPaint.setColor(Color.BLACK);
            gridPaint.setColor(Color.BLACK);
        }
        else
        {
            labelPaint.setColor(Color.LTGRAY);
            gridPaint.setColor(Color.LTGRAY);
        }

        // Without showRpm, labels go on indices 0 to size inclusive, so both cursors get a label:
        // index size lands exactly on cursorRightX.
        if (harmonics.size() > 0)
        {
            index = 0;
            loopEnd = harmonics.size() + 1;

            if (showRpm)
            {
                // With showRpm the loop starts at a computed, possibly negative index and gets
                // 1000 extra steps, so labels repeat across the whole chart; steps left of leftPad
                // are skipped and the loop stops past rightPad.
                index = (int)(-gView.leftPad - cursorLeftX / columnWidth);
                loopEnd += 1000;
            }

            while (index < loopEnd)
            {
                cursorX = cursorLeftX + index * columnWidth;

                if (cursorX < gView.leftPad)
                {
                    ++index;
                    continue;
                }

                if (cursorX > gView.rightPad)
                {
                    break;
                }

                gridPaint.setStyle(Paint.Style.STROKE);
                gridPaint.setColor(Color.LTGRAY);

                if (nightMode)
                {
                    gridPaint.setColor(Color.BLACK);
                    gridPaint.setStrokeWidth(2.0f);
                }

                // Draws a guide line from below the label row down to the header bottom at this
                // column.
                gView.drawVLine(canvas, (top + textBounds.height()) + textHalfHeight * 2.0f, rectTop, cursorX);
                gView.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                // Clears a box behind the label with the view's fill paint so that the guide line
                // does not show through the text.
                canvas.drawRect(cursorX - textHalfHeight * 2 - 2, top - 2, cursorX + textHalfHeight * 2 + 2, labelY + textHalfHeight + 2, gView.fillPaint);
                gView.fillPaint.setStyle(Paint.Style.STROKE);
                gridPaint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(cursorX - textHalfHeight * 2, top, cursorX + textHalfHeight * 2, labelY + textHalfHeight, gridPaint);
                gridPaint.setStyle(Paint.Style.FILL);
                // Negative indices take their entry from index·(1 − size) mod size, which counts
                // backwards through the list: with four entries, −1 gives entry 3 and −2 gives
                // entry 2.
                if (index < 0)
                    canvas.drawText(harmonics.get((-harmonics.size() * index + index) % harmonics.size()) + "", cursorX, labelY, labelPaint);
                else
                    canvas.drawText(harmonics.get(index % harmonics.size()) + "", cursorX, labelY, labelPaint);
                ++index;
            }
        }

        if (nightMode)
            gridPaint.setColor(Color.BLACK);
        else
            gridPaint.setColor(Color.GRAY);

        gView.drawShape(canvas, cursorLeftX, top + headerHeight, gridPaint);
        gView.drawShape(canvas, cursorRightX, top + headerHeight, gridPaint);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelY = top + headerHeight - textHalfHeight * 4 - gView.textHeight;
        // The ∆t text is the absolute time difference of the cursors, placed just right of cursor
        // 1.
        canvas.drawText("∆t: " + NumberFormat2.formatWithUnit(Math.abs(((FilterState)cursors.get(1)).value - ((FilterState)cursors.get(0)).value), 1), ((FilterState)cursors.get(1)).position + textHalfHeight * 2, labelY, labelPaint);
        labelY = top + headerHeight - textHalfHeight * 2;
        // RPM is 60 divided by the signed cursor time gap, truncated; a gap of 0.02 gives 3000.
        canvas.drawText("RPM: " + (int)(60.0f / (((FilterState)cursors.get(1)).value - ((FilterState)cursors.get(0)).value)), ((FilterState)cursors.get(1)).position + textHalfHeight * 2, labelY, labelPaint);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        settingsButton.draw(canvas);
        graphButton.draw(canvas);
        infinityButton.draw(canvas);
        toggleButton.draw(canvas);
        // Restoring drops the clip. fillPaint is then set back to FILL because the label boxes
        // left it as STROKE.
        canvas.restore();
        gView.fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Computes the cursor pixel positions and column width used by drawBackground and hit testing.
     * Then, if the delta view is on, it measures each column's signal area above the window
     * minimum and draws normalised bars.
     */
    @Override
    public final void drawForeground(ScopeView gView, Canvas canvas)
    {
        loopEnd = 0;
        cursorLeftX = gView.timeToX(((FilterState)cursors.get(0)).value);
        cursorRightX = gView.timeToX(((FilterState)cursors.get(1)).value);
        // Float division; with cursors 400 px apart and four entries, each column is 100 px wide.
        columnWidth = (float)(cursorRightX - cursorLeftX) / harmonics.size();
        ((FilterState)cursors.get(0)).position = cursorLeftX;
        ((FilterState)cursors.get(1)).position = cursorRightX;

        if (!showDelta || harmonics.size() < 2) return;

        canvas.save();
        canvas.clipRect(gView.bounds);
        double timeStart = ((FilterState)cursors.get(0)).value;
        // Time span of one column; each column is centred on timeStart + index·timeRange.
        double timeRange = (((FilterState)cursors.get(1)).value - timeStart) / harmonics.size();
        maxPercent = 0;

        // Only the first enabled, non-empty trace with valueAt(100) equal to 0 is measured; the
        // break at the end of the loop stops after it.
        for (Object traceObj : gView.traces)
        {
            Trace trace = (Trace) traceObj;
            if (!trace.isEnabled() || trace.isEmpty() || trace.valueAt(100) != 0.0) continue;

            samples = trace.getData();
            double startAngle = ((FilterState)cursors.get(0)).value;
            // The baseline window runs from half a column before cursor 0 to half a column before
            // cursor 1. A negative start is clamped to 0, and an end at or before the start
            // becomes start + 1.
            int cursorPos1 = trace.indexOf(startAngle - timeRange / 2);
            int cursorPos2 = trace.indexOf(((FilterState)cursors.get(1)).value - timeRange / 2);
            if (cursorPos1 < 0) cursorPos1 = 0;
            if (cursorPos2 < cursorPos1) cursorPos2 = cursorPos1 + 1;

            if (samples != null)
            {
                // Takes the lowest sample in the window as the baseline for every column.
                rectTop = (float) Float.MAX_VALUE;
                for (loopEnd = cursorPos1; loopEnd < cursorPos2; ++loopEnd)
                {
                    if (samples[loopEnd] < rectTop)
                        rectTop = samples[loopEnd];
                }
            }
            else
            {
                rectTop = (float) jnia.getInstance().a_cd(2, 0, cursorPos1, cursorPos2, 0.0, 0.0, null);
            }

            for (index = 0; index < harmonics.size(); ++index)
            {
                if (samples != null)
                {
                    // Column centre time relative to trace.getSum(); dividing by trace.getPeak()
                    // turns a time into a sample index.
                    double sampleOffset = (timeStart - trace.getSum()) + index * timeRange;

                    // A column whose centre index lies past the data gets zero instead of being
                    // summed.
                    if ((int) (sampleOffset / trace.getPeak()) > samples.length)
                    {
                        percentages[index] = 0.0;
                        continue;
                    }

                    // Sums samples within half a column either side of the centre, clamped to [0,
                    // samples.length].
                    int lo = (int) ((sampleOffset - timeRange / 2) / trace.getPeak());
                    int hi = (int) ((sampleOffset + timeRange / 2) / trace.getPeak());
                    if (lo < 0) lo = 0;
                    if (hi < lo) hi = lo + 1;
                    if (hi > samples.length) hi = samples.length;
                    double accum = 0.0;

                    for (int idx = lo; idx < hi; ++idx)
                    {
                        // Adds the distance of each sample from the baseline, which gives the area
                        // between the signal and the window minimum.
                        accum += Math.abs(samples[idx] - rectTop);
                    }

                    percentages[index] = accum;
                }
                else
                {
                    double sampleOffset = (timeStart - trace.getSum()) + index * timeRange;
                    int lo = (int) ((sampleOffset - timeRange / 2) / trace.getPeak());
                    int hi = (int) ((sampleOffset + timeRange / 2) / trace.getPeak());
                    if (lo < 0) lo = 0;
                    if (hi < lo) hi = lo + 1;
                    percentages[index] = jnia.getInstance().a_cd(1, 0, lo, hi, rectTop, 0.0, null);
                }

                if (percentages[index] > maxPercent)
                    maxPercent = percentages[index];
            }

            break;
        }

        for (index = 0; index < harmonics.size(); ++index)
        {
            // Scales to a percentage of the largest column with one decimal: a raw 50 with a
            // maximum of 80 gives round(625)/10 = 62.5. All columns are zero when the maximum is
            // 0.
            percentages[index] = maxPercent > 0 ? Math.round(percentages[index] * 1000 / maxPercent) / 10.0 : 0.0;
        }

        labelY = (top + headerHeight) + textBounds.height() + textHalfHeight;
        gridPaint.setColor(Color.DKGRAY);

        for (index = 0; index < harmonics.size(); ++index)
        {
            cursorX = cursorLeftX + index * columnWidth;
            // Bar height is the share of the space between the header bottom and the label row
            // below the top; 100% fills it completely.
            double barHeight = ((top + headerHeight) - ((top + textBounds.height()) + textHalfHeight * 3.0f)) * percentages[index] / 100;
            barY = (float)((top + headerHeight) - barHeight);

            // Columns at 89% or more use goodPaint, those from 79% use warnPaint and the rest use
            // badPaint.
            if (percentages[index] >= 89.0)
                canvas.drawRect(cursorX - columnWidth / 2 + 2, barY, cursorX + columnWidth / 2 - 2, top + headerHeight, goodPaint);
            else if (percentages[index] >= 79.0)
                canvas.drawRect(cursorX - columnWidth / 2 + 2, barY, cursorX + columnWidth / 2 - 2, top + headerHeight, warnPaint);
            else
                canvas.drawRect(cursorX - columnWidth / 2 + 2, barY, cursorX + columnWidth / 2 - 2, top + headerHeight, badPaint);

            canvas.drawLine(cursorX - columnWidth / 2 + 2, barY, cursorX + columnWidth / 2 - 2, barY, gridPaint);
        }

        canvas.restore();
    }

    @Override
    public final void drawOverlay(ScopeView gView, Canvas canvas)
    {
    }

    /**
     * Copies the chart geometry and stacks the four buttons up the right edge from the header
     * bottom. Settings is lowest, then graph, infinity and toggle. With size 40, spacing 8 and
     * margin 4 on a header bottom at 200, settings spans y 156–196 and graph spans 108–148.
     */
    public final void updateLayout(ChartView gView)
    {
        headerHeight = gView.heightScale;
        width = gView.widthScale;
        left = gView.leftPad;
        top = gView.topPad;
        // Text size must already be set, because every padding value derives from the bounds of
        // "100%".
        labelPaint.getTextBounds("100%", 0, 4, textBounds);
        textHalfHeight = textBounds.height() * 0.5f;
        labelPaint.getTextSize();
        labelPaint.getTextSize();
        int buttonSize = DisplaySettings.getSetting(30);
        int buttonSpacing = DisplaySettings.getSetting(31);
        int buttonMargin = DisplaySettings.getSetting(32);
        rectTop = (top + headerHeight) - buttonSize - buttonMargin;
        settingsButton.setBounds((left + width) - buttonSize - buttonMargin, rectTop, (left + width) - buttonMargin, rectTop + buttonSize);
        rectTop -= buttonSize + buttonSpacing;
        graphButton.setBounds((left + width) - buttonSize - buttonMargin, rectTop, (left + width) - buttonMargin, rectTop + buttonSize);
        rectTop -= buttonSize + buttonSpacing;
        infinityButton.setBounds((left + width) - buttonSize - buttonMargin, rectTop, (left + width) - buttonMargin, rectTop + buttonSize);
        rectTop -= buttonSize + buttonSpacing;
        toggleButton.setBounds((left + width) - buttonSize - buttonMargin, rectTop, (left + width) - buttonMargin, rectTop + buttonSize);
    }

    public static BitmapShader loadShader(int resId)
    {
        // The bitmap repeats in both directions, so a bar of any size is filled with the pattern.
        Bitmap bmp = BitmapFactory.decodeResource(MainActivity.getInstance().getResources(), resId);
        return new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    public final void applyTheme()
    {
        DisplaySettings settings = DisplaySettings.getInstance();
        // The dark variant of the buttons and the bar shaders is chosen when
        // DisplaySettings.whiteBackground is true.
        nightMode = settings.whiteBackground;

        if (nightMode)
        {
            buttonPaint.setColor(Color.BLACK);
            buttonBackPaint.setColor(Color.WHITE);
            settingsButton.strokePaint = buttonPaint;
            settingsButton.setGrayscale(true);
            toggleButton.strokePaint = buttonPaint;
            toggleButton.setGrayscale(true);
            graphButton.strokePaint = buttonPaint;
            graphButton.setGrayscale(true);
            infinityButton.strokePaint = buttonPaint;
            infinityButton.setGrayscale(true);
            goodPaint.setShader(loadShader(R.drawable.bar_lines_green));
            warnPaint.setShader(loadShader(R.drawable.bar_lines_yellow_dark));
            badPaint.setShader(loadShader(R.drawable.bar_lines_red_dark));
        }
        else
        {
            // In this branch the button strokes are removed and the buttons draw in colour.
            buttonBackPaint.setColor(App.context.getResources().getColor(R.color.topMenuAutomotiveBtnBack));
            settingsButton.strokePaint = null;
            settingsButton.setGrayscale(false);
            toggleButton.strokePaint = null;
            toggleButton.setGrayscale(false);
            graphButton.strokePaint = null;
            graphButton.setGrayscale(false);
            infinityButton.strokePaint = null;
            infinityButton.setGrayscale(false);
            goodPaint.setShader(loadShader(R.drawable.bar_lines_white));
            warnPaint.setShader(loadShader(R.drawable.bar_lines_yellow));
            badPaint.setShader(loadShader(R.drawable.bar_lines_red));
        }
    }

    @Override
    public final double getThreshold(int idx)
    {
        // Key 100 returns a fixed 6.0, key 200 derives a value from both cursor times, and any
        // other key returns Double.MAX_VALUE.
        switch (idx)
        {
            case 100:
                return 6.0;
            case 200:
                return Helpers.scaledOffsetF(((FilterState)cursors.get(1)).value, ((FilterState)cursors.get(0)).value, 2.0f, ((FilterState)cursors.get(0)).value);
            default:
                return Double.MAX_VALUE;
        }
    }

    /**
     * A return of true consumes the event. Button hits are tested in order (settings, graph,
     * infinity, toggle); a touch that hits none of them may grab a cursor.
     */
    @Override
    public final boolean onTouchEvent(ScopeView gView, MotionEvent event, SparseArray activePointers)
    {
        int pointerIdx = event.getPointerId(event.getActionIndex());
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
            {
                dragging = false;
                if (dragTarget != null)
                {
                    // Releasing a cursor inside the view's horizontal handle area removes this
                    // whole overlay from the view.
                    if (gView.isInHorizontalHandle(dragTarget.position))
                    {
                        gView.removeOverlay(this);
                    }
                    dragTarget = null;
                    gView.invalidate();
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            {
                float evX = ((PointF)activePointers.get(pointerIdx)).x;
                float evY = ((PointF)activePointers.get(pointerIdx)).y;
                if (settingsButton.contains(evX, evY))
                {
                    String fireOrder = settings != null ? settings.fireOrder : null;

                    if (fireOrder == null || fireOrder.isEmpty())
                    {
                        fireOrder = "1-2-3-4";
                    }

                    // The chosen order comes back through callback id 20 on this layer.
                    FireOrderDialog.show3(MainActivity.getInstance(), fireOrder, new MultiCallback(this, 20, gView));
                    resetButtons(gView);
                    return true;
                }
                if (graphButton.contains(evX, evY))
                {
                    showDelta = !showDelta;
                    PrefsStore.putBoolean2("ltb", showDelta);
                    resetButtons(gView);
                    return true;
                }
                else if (infinityButton.contains(evX, evY))
                {
                    // When the feature check fails, the touch falls through to break and returns
                    // false without toggling.
                    if (!FeatureGate2.checkFeature(1722009600L, true))
                    {
                        break;
                    }
                    showRpm = !showRpm;
                    PrefsStore.putBoolean2("lti", showRpm);
                    resetButtons(gView);
                    return true;
                }
                else if (toggleButton.contains(evX, evY))
                {
                    toggleButton.locked = !toggleButton.locked;
                    resetButtons(gView);
                    return true;
                }
                // cursors can only be grabbed outside the middle 80% of the view height
                else if (!(evY < gView.getHeight() * 0.9) || !(evY > gView.getHeight() * 0.1))
                {
                    // A cursor is grabbed within 48 dp of its x; when both are in reach, cursor 0
                    // wins because it is tested first.
                    double hitRadius = DrawUtils.dpToPx(48);

                    for (index = 0; index < (float)cursors.size(); ++index)
                    {
                        if (Math.abs(evX - ((FilterState)cursors.get(index)).position) < hitRadius)
                        {
                            dragTarget = (FilterState)cursors.get(index);
                            dragging = true;
                            return true;
                        }
                    }

                    if (dragging)
                    {
                        resetButtons(gView);
                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                if (dragTarget != null)
                {
                    // The new x comes from the first tracked pointer, whatever pointer started the
                    // drag; updateWithLimit returns a delta used to move the partner.
                    double delta = dragTarget.updateWithLimit(gView, ((PointF)activePointers.valueAt(0)).x);

                    // When locked, the other cursor is set to its own position minus that delta.
                    if (toggleButton.locked)
                    {
                        if (cursors.get(0) == dragTarget)
                        {
                            ((FilterState)cursors.get(1)).updateWithLimit(gView, (float)(((FilterState)cursors.get(1)).position - delta));
                        }
                        else if (cursors.get(1) == dragTarget)
                        {
                            ((FilterState)cursors.get(0)).updateWithLimit(gView, (float)(((FilterState)cursors.get(0)).position - delta));
                        }
                    }

                    // Keeps the cursors at least five widths of "100%" apart by pushing the cursor
                    // that is not being dragged, so cursor 1 stays right of cursor 0.
                    if (((FilterState)cursors.get(1)).position - ((FilterState)cursors.get(0)).position < textBounds.width() * 5)
                    {
                        if (dragTarget == cursors.get(0))
                        {
                            ((FilterState)cursors.get(1)).updateWithLimit(gView, ((FilterState)cursors.get(0)).position + textBounds.width() * 5);
                        }
                        else
                        {
                            ((FilterState)cursors.get(0)).updateWithLimit(gView, ((FilterState)cursors.get(1)).position - textBounds.width() * 5);
                        }
                    }
                }

                if (dragging)
                {
                    resetButtons(gView);
                    return true;
                }
                break;
            }
            default:
                // Other actions are consumed only while a drag is active.
                return dragging;
        }

        return false;
    }

    /**
     * Restarting every button timer on each interaction keeps all four buttons shown together;
     * postInvalidate requests a redraw.
     */
    public final void resetButtons(ScopeView gView)
    {
        graphButton.restartTimer();
        infinityButton.restartTimer();
        settingsButton.restartTimer();
        toggleButton.restartTimer();
        gView.postInvalidate();
    }

    @Override
    public final void onEvent(ChartView gView, int callbackId)
    {
        switch (callbackId)
        {
            case 0:
            case 1:
            {
                updateLayout(gView);
                break;
            }
            // Text size must be updated before updateLayout, because the layout measures text with
            // labelPaint.
            case 11:
            {
                float traceWidth = DisplaySettings.getSetting(14);
                gridPaint.setStrokeWidth(traceWidth);
                float textSize = DisplaySettings.getSetting(13);
                labelPaint.setTextSize(textSize);
                updateLayout(gView);
                applyTheme();
                break;
            }
            case 999:
            {
                gView.removeListener(this);
                break;
            }
        }
    }
}
