/*
 * Draws a two-channel scope display on a transparent TextureView: two stacked line panels
 * (channelA, channelB), an XY plot through the ChartRenderer2 in graph, readout text from a
 * ReadoutPainter, four side buttons and a hint bubble. updateLayout derives every rectangle from
 * the view size, padding, text height and the expanded flag, then calls requestRedraw.
 * requestRedraw starts a BackgroundTask2 thread only while the ChartAxes in scopeModel is live.
 * drawFrame locks the surface, derives each channel's bounds from scopeModel and paints everything
 * before posting. initView leaves graph, channelA, channelB and scopeModel unset, and drawFrame
 * skips the plotting block until channelA, channelB and graph are non-null; setSize overrides the
 * ValueListener method, and initView registers the view with DisplaySettings.
 */
package com.mideto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

import java.text.DecimalFormat;
import java.util.concurrent.Executors;

public class OscilloscopeView extends TextureView implements ValueListener {

    public PointLabel touchHandler;
    public ChartAxes scopeModel;
    public ChartRenderer2 graph;
    public Paint backPaint;
    public Paint fillPaint;
    public Paint textPaint;
    public Paint borderPaint;
    /**
     * Pixel height of one line of textPaint, recomputed in updateLayout from setting 13; it serves
     * as line spacing in both the layout and the captions.
     */
    public int textHeight;
    public int textColor;
    public ShapeView setButton;
    public ShapeView divButton;
    public ShapeView closeButton;
    public ShapeView enlargeButton;
    /**
     * labelX and labelY are scratch coordinates: updateLayout uses labelY to stack the buttons and
     * drawFrame reuses both for text, so neither holds a meaningful value between calls.
     */
    public float labelX;
    public float labelY;
    /**
     * These four are refreshed from scopeModel on each drawn frame: xScale and yScale from the
     * channel spans, xDiv and yDiv from periodA and periodB.
     */
    public double xScale;
    public double yScale;
    public double xDiv;
    public double yDiv;
    /**
     * Gives at least one integer digit and exactly one fraction digit, e.g. 3.14159 becomes "3.1".
     */
    public volatile DecimalFormat decimalFormat = new DecimalFormat("#0.0");
    /**
     * Set by setSize(4000) and cleared by setSize(4001); while it is true, drawFrame omits the FPS
     * text and the four buttons.
     */
    public boolean panelsHidden;
    /**
     * Insets built in initView; the right inset also includes the side-button width, and
     * padding.top doubles as a general gap in layout and text placement.
     */
    public Rect padding;
    /**
     * Half of the horizontal window shared by both channel panels, in the same units as
     * scopeModel.span().
     */
    public float halfWidth;
    public NumberFormat2 formatter;
    public String label;
    public ReadoutPainter overlay;
    public int buttonWidth;
    public int buttonHeight;
    /**
     * Chooses between the bottom-strip layout (true) and the left-column layout (false); volatile
     * so that a write from setExpanded is seen by any thread that draws.
     */
    public volatile boolean expanded;
    public TimeoutControl hintBubble;
    public int buttonPadding;
    public static final int ACCENT_COLOR = Color.rgb(114, 150, 240);
    public LineSeries channelB;
    public LineSeries channelA;
    /**
     * Raised by onMeasure, onVisibilityChanged and setExpanded; the next drawFrame then recomputes
     * the graph steps and the label layout once and clears the flag.
     */
    public volatile boolean needsRedraw = true;

    /**
     * Every constructor delegates to the matching TextureView constructor and then runs initView,
     * so paints and buttons exist before any layout callback.
     */
    public OscilloscopeView(Context context) {
        super(context);
        initView();
    }

    public OscilloscopeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public OscilloscopeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @Override
    public final void setSize(int widthPercent) {
        // The argument acts as a code, not as a width. 4000 hides the buttons and sets
        // panelsHidden, 4001 restores them, and both repaint at once through drawFrame. 104
        // recomputes the layout and then the theme. Any other value is ignored.
        switch (widthPercent) {
            case 4000:
                panelsHidden = true;
                closeButton.visible = false;
                enlargeButton.visible = false;
                divButton.visible = false;
                setButton.visible = false;
                drawFrame();
                return;
            case 4001:
                panelsHidden = false;
                closeButton.visible = true;
                enlargeButton.visible = true;
                divButton.visible = true;
                setButton.visible = true;
                drawFrame();
                return;
            case 104:
                updateLayout();
                applyTheme();
                return;
            default:
        }
    }

    /**
     * Recomputes all geometry from the current size. The readout areas first, then the button
     * stack, the XY plot, the two channel panels and the hint bubble. Ends with requestRedraw.
     * channelA and hintBubble are read unconditionally, so they must exist by the first size
     * change.
     */
    public final void updateLayout() {
        textPaint.setTextSize(DisplaySettings.getSetting(13));
        textHeight = DrawUtils.getTextHeight(textPaint);
        // Width of the XY plot in the expanded layout, also subtracted from the channel panel
        // width; a 1000 px wide view gives 650.
        int panelWidthPx = (int) (getWidth() * 0.65f);
        ReadoutPainter painter = overlay;
        boolean isExpanded = expanded;
        Rect textRect = (Rect) painter.textBounds;
        ShapeView chevron = (ShapeView) painter.chevronIcon;
        Rect contentRect = (Rect) painter.plotBounds;
        // The painter's rectangles are mutated in place, so the ReadoutPainter picks up the new
        // geometry without any further call.
        OscilloscopeView owner = (OscilloscopeView) painter.model;
        Rect frameRect = (Rect) painter.clipBounds;
        if (isExpanded) {
            frameRect.bottom = owner.getHeight();
            // The strip is three text lines plus one top and four bottom paddings tall: with
            // height 800, textHeight 20 and paddings of 16, frameTop is 740 and top is 740 - 16 -
            // 64 = 660.
            int frameTop = frameRect.bottom - owner.textHeight * 3;
            frameRect.top = frameTop - owner.padding.top - owner.padding.bottom * 4;
            // contentRect starts panelWidthPx left of the right padding, is half that width minus
            // padding.top, and has the same height as the strip.
            contentRect.set(owner.getWidth() - owner.padding.right - panelWidthPx,
                    owner.getHeight() - frameRect.height(),
                    owner.getWidth() - owner.padding.right - owner.padding.top - panelWidthPx / 2,
                    owner.getHeight());
            chevron.visible = false;
            // textRect takes the rest of the strip to the right of contentRect, two left paddings
            // further in.
            textRect.set(owner.padding.left * 2 + contentRect.right, contentRect.top,
                    owner.getWidth() - owner.padding.right, owner.getHeight());
        } else {
            frameRect.left = owner.padding.left;
            frameRect.top = owner.padding.top;
            // Only the right edge is set to 200 dp, so the column is 200 dp minus padding.left
            // wide; the same 200 dp is used as the chevron's height below.
            frameRect.right = DrawUtils.dpToPx(200.0f);
            // The bottom edge leaves room for the chevron block and one extra bottom padding
            // beneath the column.
            frameRect.bottom = owner.getHeight() - owner.padding.bottom - frameRect.right - owner.padding.bottom;
            // The chevron fills the bottom-left corner: 200 dp tall and as wide as the column.
            chevron.setBounds(owner.padding.left,
                    owner.getHeight() - owner.padding.bottom - frameRect.right,
                    frameRect.right,
                    owner.getHeight() - owner.padding.bottom);
            chevron.visible = true;
            int inset = owner.padding.top;
            // The content sits inside the column, inset by padding.top on three sides, and ends
            // near the top of the chevron block.
            contentRect.set(frameRect.left + inset, frameRect.top + inset, frameRect.right - inset,
                    owner.getHeight() - frameRect.width() - owner.padding.bottom);
            // In this layout the whole column is textRect, so a tap anywhere in it starts
            // processing in onTouchEvent.
            textRect.set(frameRect);
        }
        // Buttons stack down the right edge, one slot below the top padding, with a fourth slot
        // left empty above closeButton; with top 16, height 40 and gap 10 they sit at 66, 116, 166
        // and 266.
        labelY = padding.top + buttonHeight + buttonPadding;
        enlargeButton.setBounds(getWidth() - buttonWidth, labelY, getWidth(), labelY + buttonHeight);
        labelY += buttonHeight + buttonPadding;
        divButton.setBounds(getWidth() - buttonWidth, labelY, getWidth(), labelY + buttonHeight);
        labelY += buttonHeight + buttonPadding;
        setButton.setBounds(getWidth() - buttonWidth, labelY, getWidth(), labelY + buttonHeight);
        labelY += buttonHeight + buttonPadding;
        labelY += buttonHeight + buttonPadding;
        closeButton.setBounds(getWidth() - buttonWidth, labelY, getWidth(), labelY + buttonHeight);
        // graph starts null in initView, so plot bounds are set only once a renderer has been
        // assigned.
        if (graph != null) {
            if (expanded) {
                // Expanded: the plot takes the rightmost panelWidthPx pixels, from the top padding
                // down to the top of the readout strip.
                graph.setPlotBounds(getWidth() - padding.right - panelWidthPx,
                        padding.top,
                        getWidth() - padding.right,
                        getHeight() - ((Rect) overlay.clipBounds).height());
            } else {
                // Collapsed: the plot starts right of the readout column plus two left paddings
                // and fills the view to the right and bottom paddings.
                graph.setPlotBounds(((Rect) overlay.clipBounds).width() + ((OscilloscopeView) overlay.model).padding.left + padding.left,
                        padding.top,
                        getWidth() - padding.right,
                        getHeight() - padding.bottom);
            }
        }
        if (channelA != null && channelB != null) {
            // Both panels share the left part of the view. The height left after the paddings, two
            // text lines and three extra top gaps is split evenly: with height 800, paddings of 16
            // and textHeight 20, (800-16-16-40-48)/2 = 340.
            int panelWidth = getWidth() - panelWidthPx - padding.left * 2 - padding.right;
            int panelHeight = (getHeight() - padding.top - padding.bottom - textHeight * 2 - padding.top * 3) / 2;
            channelA.setViewport(padding.left, padding.top,
                    padding.left + panelWidth,
                    padding.top + panelHeight
            );
            // The second panel starts below the first panel and its caption line, plus two more
            // top gaps: with the numbers above, 32 + 16 + 340 + 20 = 408.
            int secondTop = padding.top * 2 + (padding.top + panelHeight + textHeight);
            channelB.setViewport(padding.left, secondTop,
                    padding.left + panelWidth,
                    secondTop + panelHeight
            );
        }
        // The hint bubble covers the full height from the left edge to one pixel past
        // channelA.maxX.
        hintBubble.setBounds(0.0f, 0.0f, channelA.maxX + 1.0f, getHeight());

        requestRedraw();
    }

    /**
     * Renders one frame onto the texture surface. If lockCanvas yields nothing and the texture is
     * not yet available, it waits 10 ms and asks requestRedraw to retry; if the texture is
     * available it just returns. Once a canvas is locked, every path reaches unlockCanvasAndPost,
     * and the DST_IN fill with a transparent color zeroes every pixel's alpha, erasing the last
     * frame.
     */
    public final void drawFrame() {
        Canvas canvas = lockCanvas();
        if (canvas == null) {
            if (!isAvailable()) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    ErrorUtils.throwRuntime(e);
                    return;
                }
                requestRedraw();
            }
            return;
        }
        // Steps and the touch label are recomputed here rather than in each event handler, so a
        // size or mode change costs one recompute per frame.
        if (needsRedraw) {
            graph.updateSteps();
            touchHandler.layoutLabel();
            needsRedraw = false;
        }
        // The counter advances on every locked frame, including editor preview frames.
        scopeModel.frameCounter.tick();
        // In the layout editor only a centered "Preview" label is drawn.
        if (isInEditMode()) {
            canvas.drawText("Preview", canvas.getWidth() / 2, canvas.getHeight() / 2, textPaint);
        } else {
            if (channelA != null && channelB != null && graph != null) {

                xScale = scopeModel.channelA.span();
                yScale = scopeModel.channelB.span();
                xDiv = scopeModel.periodA;
                yDiv = scopeModel.periodB;

                // The window is five times the reciprocal of the smaller of xDiv and yDiv: xDiv 50
                // and yDiv 200 give 0.02 and halfWidth 0.05. Dividing by 2.01 keeps a window wider
                // than the data just inside scopeModel.span().
                float gridFrequency = (float) (1.0 / Math.min(xDiv, yDiv));
                halfWidth = gridFrequency * 5.0f / 2.0f;
                if (halfWidth * 2.0f > scopeModel.span()) {
                    halfWidth = (float) (scopeModel.span() / 2.01);
                }

                float magnitudeShift = 0;
                // In dual-channel mode, the samples of whichever channel has the smaller xDiv/yDiv
                // value are scanned for the first negative-to-positive crossing. The window is
                // shifted to that index divided by scale: index 30 at scale 1000 gives 0.03. With
                // no crossing the shift is -1/scale. A sample of exactly 0 between the signs does
                // not count, because both comparisons are strict.
                if (scopeModel.dualChannel) {
                    float[] activeHarmonics = scopeModel.samplesB;
                    if (xDiv < yDiv) activeHarmonics = scopeModel.samplesA;
                    // index of the first rising zero crossing, -1 if none
                    int harmonicIdx = -1;
                    float lastMag = activeHarmonics[0];
                    for (int i = 1; i < activeHarmonics.length; i++) {
                        if (lastMag < 0 && activeHarmonics[i] > 0) {
                            harmonicIdx = i;
                            break;
                        }
                        lastMag = activeHarmonics[i];
                    }
                    magnitudeShift = (float) (1.0 / scopeModel.scale * harmonicIdx);
                }

                // A nearly flat channel A is widened symmetrically to a span of 0.01 so the panel
                // still has a vertical range: min 1.000 and max 1.004 become 0.997 to 1.007.
                if (scopeModel.channelA.span() < 0.01) {
                    double diff = 0.01 - scopeModel.channelA.span();
                    channelA.setBounds(-halfWidth + magnitudeShift,
                            (float) (scopeModel.channelA.minValue - diff / 2),
                            halfWidth + magnitudeShift,
                            (float) (scopeModel.channelA.maxValue + diff / 2),
                            (float) scopeModel.channelA.maxStep,
                            (float) (1.0 / scopeModel.scale));
                } else {
                    channelA.setBounds(-halfWidth + magnitudeShift,
                            (float) scopeModel.channelA.minValue,
                            halfWidth + magnitudeShift,
                            (float) scopeModel.channelA.maxValue,
                            (float) scopeModel.channelA.maxStep,
                            (float) (1.0 / scopeModel.scale));
                }
                // Channel B is widened the same way, but to the much smaller minimum span of
                // 0.0001.
                if (scopeModel.channelB.span() < 0.0001) {
                    double diff = 0.0001 - scopeModel.channelB.span();
                    channelB.setBounds(-halfWidth + magnitudeShift,
                            (float) (scopeModel.channelB.minValue - diff / 2),
                            halfWidth + magnitudeShift,
                            (float) (scopeModel.channelB.maxValue + diff / 2),
                            (float) scopeModel.channelB.maxStep,
                            (float) (1.0 / scopeModel.scale));
                } else {
                    channelB.setBounds(-halfWidth + magnitudeShift,
                            (float) scopeModel.channelB.minValue,
                            halfWidth + magnitudeShift,
                            (float) scopeModel.channelB.maxValue,
                            (float) scopeModel.channelB.maxStep,
                            (float) (1.0 / scopeModel.scale));
                }

                //  Clear canvas
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.DST_IN);

                // The channel panels and their captions are drawn only in the expanded layout; the
                // collapsed layout leaves them out.
                if (expanded) {
                    //  Draw channel data
                    channelA.drawData(canvas);
                    textPaint.setColor(textColor);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    // The division label shows 1/xDiv/2 in unit mode 1; xDiv 50 gives 0.01 before
                    // formatting.
                    String divLabel = NumberFormat2.formatWithUnit(1.0 / xDiv / 2.0, 1).concat("/div");
                    canvas.drawText(divLabel, channelA.centerX, channelA.maxY - padding.top, textPaint);
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    // Each caption sits one text line below its panel, in that channel's line
                    // color.
                    labelY = channelA.maxY + padding.top + textHeight;
                    textPaint.setColor(channelA.linePaint.getColor());
                    canvas.drawText("ampl(x) " + NumberFormat2.formatWithUnit(xScale, scopeModel.modeA)
                                    + "  freq(x) " + NumberFormat2.formatWithUnit(xDiv, 2),
                            padding.left,
                            labelY,
                            textPaint
                    );
                    channelB.drawData(canvas);
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    labelY = channelB.maxY + padding.top + textHeight;
                    textPaint.setColor(channelB.linePaint.getColor());
                    canvas.drawText("ampl(y) " + NumberFormat2.formatWithUnit(yScale, scopeModel.modeB)
                                    + "  freq(y) " + NumberFormat2.formatWithUnit(yDiv, 2),
                            padding.left,
                            labelY,
                            textPaint
                    );
                }

                //  XY plot
                ChartRenderer2 renderer = graph;
                // Without a bitmap, the whole XY plot is skipped, including its grid and labels.
                // The renderer's public fields serve as scratch state for the loops below.
                ChartAxes model = scopeModel;
                if (renderer.bitmap != null) {
                    renderer.lastX = 0.0f;
                    renderer.lastY = 0.0f;
                    // Grid lines go straight onto the view canvas, so they are not subject to the
                    // fading applied to the bitmap.
                    canvas.drawLines(renderer.gridLines, renderer.gridPaint);
                    // lastX 0 means no previous point, so the first sample only seeds a segment;
                    // any point mapped at or left of x 0 likewise starts no segment to the next
                    // point.
                    renderer.lastX = 0.0f;
                    renderer.lastY = 0.0f;
                    // The sample mapping below divides by this span, so a zero span triggers
                    // updateSteps first.
                    if (renderer.visibleRange.getXSpan() == 0.0) {
                        renderer.updateSteps();
                    }
                    renderer.cursor = 0;
                    renderer.sampleIndex = 0;
                    // Each iteration maps sample i of samplesA and samplesB into bitmap pixels,
                    // then skips one index. The loop stops at validCount or when the buffer cannot
                    // take four more floats. For example, xMin -1, span 2 and bitmapWidth 400 map
                    // x 0.5 to 300.
                    while (renderer.sampleIndex < renderer.chartData.validCount
                            && renderer.cursor < renderer.segmentBuffer.length - 4) {
                        renderer.sampleX = renderer.chartData.samplesA[renderer.sampleIndex];
                        renderer.sampleY = renderer.chartData.samplesB[renderer.sampleIndex];
                        renderer.pointX = (float) ((renderer.sampleX - renderer.visibleRange.xMin) * renderer.bitmapWidth
                                / renderer.visibleRange.getXSpan() + 0.0);
                        float pointY = (float) ((renderer.sampleY - renderer.visibleRange.yMin) * renderer.bitmapHeight
                                / renderer.visibleRange.getYSpan() + 0.0);
                        renderer.pointY = pointY;
                        float previousX = renderer.lastX;
                        // A segment is stored as four floats (previous x, y, current x, y), the
                        // layout Canvas.drawLines expects.
                        if (previousX > 0.0f) {
                            float[] lines = renderer.segmentBuffer;
                            int cursor = renderer.cursor;
                            lines[cursor] = previousX;
                            lines[cursor + 1] = renderer.lastY;
                            lines[cursor + 2] = renderer.pointX;
                            lines[cursor + 3] = pointY;
                            renderer.cursor = cursor + 4;
                        }
                        renderer.lastX = renderer.pointX;
                        renderer.lastY = pointY;
                        renderer.sampleIndex += 2;
                    }
                    if (renderer.bitmapCanvas != null) {
                        ChartAxes source = renderer.chartData;
                        // older traces fade out with the time since the last update
                        renderer.fadeAlpha = (int) (255L - (System.currentTimeMillis() - source.timeA) * 4L);
                        if (renderer.fadeAlpha < 0) {
                            renderer.fadeAlpha = 0;
                        }
                        // The alpha moves into the top byte of a color with zero RGB. DST_IN
                        // scales the existing bitmap alpha by fadeAlpha/255, so old strokes fade
                        // before the new segments are drawn at full strength.
                        renderer.fadeAlpha = (renderer.fadeAlpha & 0xff) << 24;
                        renderer.bitmapCanvas.drawColor(renderer.fadeAlpha, PorterDuff.Mode.DST_IN);
                        renderer.bitmapCanvas.drawLines(renderer.segmentBuffer, 0, renderer.cursor, renderer.linePaint);
                    }
                    // cursor is reset here and reused below as the integer tick value.
                    renderer.cursor = 0;
                    Bitmap bitmap = renderer.bitmap;
                    RectF bounds = renderer.plotBounds;
                    canvas.drawBitmap(bitmap, bounds.left, bounds.top, renderer.gridPaint);
                    // rowIndex and columnIndex hold colors, channel colors 1 and 0 assigned in
                    // applyTheme, so the axis labels match the channel panels.
                    renderer.gridPaint.setColor(renderer.rowIndex);
                    renderer.gridPaint.setTextAlign(Paint.Align.RIGHT);
                    // The bottom-right label is the larger magnitude of xMin and xMax, formatted
                    // with channel A's mode.
                    String maxLabel = NumberFormat2.formatValue(
                            Math.max(Math.abs(renderer.visibleRange.xMax), Math.abs(renderer.visibleRange.xMin)), model.modeA);
                    canvas.drawText(maxLabel, renderer.plotBounds.right - renderer.clipRect.top,
                            renderer.plotBounds.bottom - renderer.clipRect.bottom, renderer.gridPaint);
                    renderer.gridPaint.setColor(renderer.columnIndex);
                    renderer.gridPaint.setTextAlign(Paint.Align.CENTER);
                    // The top-left label shows yMin minus yStep, formatted with channel B's mode.
                    String topLabel = NumberFormat2.formatValue(renderer.visibleRange.yMin - renderer.yStep, model.modeB);
                    canvas.drawText(topLabel, renderer.cellSize / 2.0f + renderer.plotBounds.left,
                            renderer.plotBounds.top + renderer.labelTextSize + renderer.clipRect.top,
                            renderer.gridPaint);
                    renderer.gridPaint.setTextAlign(Paint.Align.CENTER);
                    renderer.gridPaint.setColor(renderer.rowIndex);
                    //  X axis tick labels
                    renderer.gridIndex = 1;
                    // For each interior column, the value xMin + i*xStep is computed in
                    // thousandths and truncated. With xMin -10, xMax 10 and xStep 2.5, column 2
                    // gives -5000, printed as -5.0. When both xMax-xStep and xMin+xStep lie within
                    // 1 of zero, the raw thousandths are printed instead.
                    while (renderer.gridIndex < renderer.columnCount) {
                        float spacing = renderer.cellSize;
                        renderer.pointX = renderer.gridIndex * spacing + renderer.plotBounds.left;
                        // Ticks closer than half a cell to the right edge are skipped.
                        if (!(renderer.pointX > renderer.plotBounds.right - spacing / 2.0f)) {
                            double startMilli = renderer.visibleRange.xMin * 1000.0;
                            renderer.cursor = (int) (renderer.gridIndex * renderer.xStep * 1000.0 + startMilli);
                            if (Math.abs(renderer.visibleRange.xMax - renderer.xStep) < 1.0
                                    && Math.abs(renderer.visibleRange.xMin + renderer.xStep) < 1.0) {
                                canvas.drawText("" + renderer.cursor, renderer.pointX,
                                        renderer.plotBounds.bottom - renderer.clipRect.bottom, renderer.gridPaint);
                            } else {
                                canvas.drawText("" + renderer.cursor / 1000.0, renderer.pointX,
                                        renderer.plotBounds.bottom - renderer.clipRect.bottom, renderer.gridPaint);
                            }
                        }
                        renderer.gridIndex++;
                    }
                    //  Y axis tick labels
                    renderer.gridPaint.setColor(renderer.columnIndex);
                    renderer.gridIndex = 1;
                    while (renderer.gridIndex < renderer.rowCount) {
                        float spacing = renderer.cellSize;
                        // Rows count upward from the bottom edge, offset by clipRect.bottom; rows
                        // within half a cell of the top are skipped.
                        renderer.pointY = renderer.plotBounds.bottom - renderer.gridIndex * spacing
                                - renderer.clipRect.bottom;
                        if (!(renderer.pointY < spacing / 2.0f + renderer.plotBounds.top)) {
                            // The value starts at yMax in millionths and adds yStep per row: yMax
                            // 0.5, yStep 0.1 and row 3 give 800000. Both yMin+yStep and yMax-yStep
                            // within 0.001 of zero prints millionths; within 1 prints integer
                            // thousandths (800 here, with yMin -0.5); otherwise prints units.
                            int startMicro = (int) (renderer.visibleRange.yMax * 1E06);
                            renderer.cursor = renderer.gridIndex * (int) (renderer.yStep * 1E06) + startMicro;
                            if (Math.abs(renderer.visibleRange.yMin + renderer.yStep) < 0.001
                                    && Math.abs(renderer.visibleRange.yMax - renderer.yStep) < 0.001) {
                                String tickLabel = "" + renderer.cursor;
                                canvas.drawText(tickLabel, renderer.cellSize / 2.0f + renderer.plotBounds.left,
                                        renderer.pointY, renderer.gridPaint);
                            } else if (Math.abs(renderer.visibleRange.yMin + renderer.yStep) < 1.0
                                    && Math.abs(renderer.visibleRange.yMax - renderer.yStep) < 1.0) {
                                String tickLabel = "" + renderer.cursor / 1000;
                                canvas.drawText(tickLabel, renderer.cellSize / 2.0f + renderer.plotBounds.left,
                                        renderer.pointY, renderer.gridPaint);
                            } else {
                                String tickLabel = "" + renderer.cursor / 1E06;
                                canvas.drawText(tickLabel, renderer.cellSize / 2.0f + renderer.plotBounds.left,
                                        renderer.pointY, renderer.gridPaint);
                            }
                        }
                        renderer.gridIndex++;
                    }
                }

                //  FPS overlay
                if (scopeModel.timer.running && !panelsHidden) {
                    // Drawn only while the model's timer runs and the panels are shown,
                    // right-aligned near the top-right corner.
                    textPaint.setTextAlign(Paint.Align.RIGHT);
                    textPaint.setColor(Color.GRAY);
                    labelX = getWidth() - padding.right - padding.top;
                    labelY = textHeight + padding.top + padding.top;
                    canvas.drawText(scopeModel.frameCounter.rate + " FPS", labelX, labelY, textPaint);
                }
            }

            // Readouts are drawn even when the channels or graph are still missing, as long as the
            // view is not in the editor.
            ReadoutPainter.drawReadouts(overlay, canvas);

            //  Draw control buttons (only when panels visible)
            if (!panelsHidden) {
                enlargeButton.draw(canvas);
                divButton.draw(canvas);
                setButton.draw(canvas);
                closeButton.draw(canvas);
            }
            // The hint bubble is drawn even while panelsHidden is set.
            hintBubble.draw(canvas);
        }
        unlockCanvasAndPost(canvas);
    }

    /**
     * Called from each constructor. Sizes the buttons from resources, builds the paints and the
     * overlay widgets, and registers for DisplaySettings notifications.
     */
    public final void initView() {
        buttonWidth = (int) getContext().getResources().getDimension(R.dimen.resize_btn_width);
        buttonHeight = (int) getContext().getResources().getDimension(R.dimen.resize_btn_height);
        buttonPadding = (int) getContext().getResources().getDimension(R.dimen.overlay_btn_padding);

        // A non-opaque texture lets the erase in drawFrame show whatever lies behind the view.
        setOpaque(false);

        // The right inset adds the same button-width dimension that positions the buttons, so plot
        // and panels stay left of the button column; it is left out when App.appContext is null.
        padding = new Rect(
                DrawUtils.dpToPx(12.0f),
                DrawUtils.dpToPx(8.0f),
                DrawUtils.dpToPx(6.0f) + ((App.appContext == null) ? 0 : (int) App.appContext.getResources().getDimension(R.dimen.resize_btn_width)),
                DrawUtils.dpToPx(8.0f)
        );

        DisplaySettings.getSetting(13);
        borderPaint = DrawUtils.makePaint(Color.parseColor("#815200"), Paint.Style.STROKE, 1, 255);
        textPaint = DrawUtils.makeViewTextPaint(this, -7829368, null, DisplaySettings.getSetting(13), 255);

        Paint eraser = new Paint();
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        Paint gridPaint = DrawUtils.makePaint(Color.rgb(114, 150, 240), Paint.Style.STROKE, 1, 255);
        gridPaint.setAntiAlias(false);

        // graph starts null and expanded starts true, so the first layout uses the bottom readout
        // strip.
        graph = null;
        expanded = true;

        touchHandler = new PointLabel(this);

        backPaint = DrawUtils.makePaint(-1, Paint.Style.FILL, 1, 255);
        fillPaint = DrawUtils.makePaint(-1, Paint.Style.FILL, 1, 255);
        closeButton = new ShapeView(R.drawable.btn_side_close);
        enlargeButton = new ShapeView(R.drawable.btn_side_enlarge);
        divButton = new ShapeView(R.drawable.btn_side_div);
        setButton = new ShapeView(R.drawable.btn_side_set);
        // The hint bubble is a translucent red area with no outline and starts inactive; its
        // listener is a ViewEventDispatcher bound to this view with code 19.
        hintBubble = new TimeoutControl("");
        hintBubble.setFillColor(Color.argb(50, 200, 0, 0));
        hintBubble.setStrokeColor(Color.TRANSPARENT);
        hintBubble.listener = new ViewEventDispatcher(this, 19);
        hintBubble.setActive(false);
        // The painter keeps this view as its model; updateLayout, applyTheme and onTouchEvent
        // reach back to the view through painter.model.
        overlay = new ReadoutPainter(this);
        DisplaySettings.addListener(this);
    }

    public final void requestRedraw() {
        // A new thread running BackgroundTask2(this, 10) is started on each call. This happens
        // only while a device is attached and not stopping, or, with no device, when the model
        // already holds samples; with no model nothing happens.
        if (scopeModel != null && ((scopeModel.device != null && !scopeModel.device.isStopping()) || (scopeModel.device == null && scopeModel.validCount > 0))) {
            new Thread(new BackgroundTask2(this, 10)).start();
        }
    }

    /**
     * Switches icons and colors between the white-background and dark variants. In the dark branch
     * fillPaint keeps its previous color. The channel paints and graph label colors are set in
     * both cases, so channelA, channelB and graph must already exist.
     */
    public final void applyTheme() {
        if (DisplaySettings.getInstance().whiteBackground) {
            textColor = Config.lightTextColor;
            closeButton.setIconResource(R.drawable.btn_side_close_white);
            enlargeButton.setIconResource(R.drawable.btn_side_enlarge_white);
            divButton.setIconResource(R.drawable.btn_side_div_white);
            setButton.setIconResource(R.drawable.btn_side_set_white);

            fillPaint.setColor(Color.BLACK);
            backPaint.setColor(Color.WHITE);

        } else {
            backPaint.setColor(App.appContext.getResources().getColor(R.color.topMenuBtnBack));
            textColor = Config.darkTextColor;

            closeButton.setIconResource(R.drawable.btn_side_close);
            enlargeButton.setIconResource(R.drawable.btn_side_enlarge);
            divButton.setIconResource(R.drawable.btn_side_div);
            setButton.setIconResource(R.drawable.btn_side_set);
        }

        // Property 1001 receives the channel color and 1000 receives setting 14; channel A takes
        // color 1 and channel B color 0.
        channelA.setPaintProperty(1001, DisplaySettings.getChannelColor(1));
        channelA.setPaintProperty(1000, DisplaySettings.getSetting(14));
        channelB.setPaintProperty(1001, DisplaySettings.getChannelColor(0));
        channelB.setPaintProperty(1000, DisplaySettings.getSetting(14));
        graph.rowIndex = DisplaySettings.getChannelColor(1);
        graph.columnIndex = DisplaySettings.getChannelColor(0);

        ReadoutPainter painter = overlay;
        boolean whiteBackground = DisplaySettings.getInstance().whiteBackground;
        ShapeView chevron = (ShapeView) painter.chevronIcon;
        // On a white background the chevron borrows the owner's fillPaint and is drawn in
        // grayscale; otherwise both are cleared.
        if (whiteBackground) {
            chevron.fillPaint = ((OscilloscopeView) painter.model).fillPaint;
            chevron.setGrayscale(true);
            return;
        }
        chevron.fillPaint = null;
        chevron.setGrayscale(false);
    }

    public final void setExpanded(boolean isVisible) {
        // Expanding always proceeds; collapsing proceeds only if FeatureGate2.checkFeature
        // approves, otherwise the call leaves everything unchanged.
        if (isVisible || FeatureGate2.checkFeature(1753574400L, true)) {
            expanded = isVisible;
            // The hint bubble accepts touches only in the expanded layout.
            if (expanded) {
                hintBubble.enabled = true;
            } else {
                hintBubble.enabled = false;
            }
            needsRedraw = true;
            updateLayout();
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A new measure can change the plot size, so the next frame recomputes the steps.
        needsRedraw = true;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Every size change rebuilds the whole layout, including the first size assignment.
        updateLayout();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        switch (event.getAction()) {
            // Dragging inside the plot moves the point label to the nearest data point.
            case MotionEvent.ACTION_MOVE:
                if (graph.plotBounds.contains(touchX, touchY)) {
                    touchHandler.moveToNearestPoint(touchX, touchY);
                    requestRedraw();
                }
                break;
            // The press checks below are independent and several may fire. The readout, chevron
            // and hint-bubble checks return early, so later checks do not run for those taps.
            case MotionEvent.ACTION_DOWN:
                // The enlarge button repeats the step and label recompute done on needsRedraw,
                // then asks for a redraw.
                if (enlargeButton.contains(touchX, touchY)) {
                    graph.updateSteps();
                    touchHandler.layoutLabel();
                    requestRedraw();
                }
                // Six division choices share one RangeChangeHandler and pass their index 0 to 5 to
                // it.
                if (divButton.contains(touchX, touchY)) {
                    MainActivity activity = MainActivity.getInstance();
                    RangeChangeHandler handler = new RangeChangeHandler(this);
                    DivSelectorDialog dialog = new DivSelectorDialog(activity);
                    dialog.findViewById(R.id.div1).setOnClickListener(new ScaleOptionClickListener(handler, dialog, 0));
                    dialog.findViewById(R.id.div2).setOnClickListener(new ScaleOptionClickListener(handler, dialog, 1));
                    dialog.findViewById(R.id.div3).setOnClickListener(new ScaleOptionClickListener(handler, dialog, 2));
                    dialog.findViewById(R.id.div4).setOnClickListener(new ScaleOptionClickListener(handler, dialog, 3));
                    dialog.findViewById(R.id.div5).setOnClickListener(new ScaleOptionClickListener(handler, dialog, 4));
                    dialog.findViewById(R.id.div6).setOnClickListener(new ScaleOptionClickListener(handler, dialog, 5));
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
                // The preset spinner is filled from the XY preset array, preselects the stored
                // "xyp" index (default 0), and reports selections through a DispatchListener with
                // code 11.
                if (setButton.contains(touchX, touchY)) {
                    MainActivity activity = MainActivity.getInstance();
                    ChartAxes model = scopeModel;
                    RangeChangeHandler handler = new RangeChangeHandler(this);
                    XySettingsDialog dialog = new XySettingsDialog(activity);
                    ((MaterialSpinner) dialog.findViewById(R.id.setPresetSpinner))
                            .setAdapter(new StringListAdapter(MainActivity.getInstance(), R.layout.spinner_dropdown_item2,
                                    MainActivity.getInstance().getResources().getStringArray(R.array.array_xy_presents)));
                    MaterialSpinner spinner = (MaterialSpinner) dialog.findViewById(R.id.setPresetSpinner);
                    spinner.setSelectedIndex(PrefsStore.getInt("xyp", 0));
                    ((MaterialSpinner) dialog.findViewById(R.id.setPresetSpinner)).onItemSelectedListener =
                            new DispatchListener(model, 11, handler);
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
                ReadoutPainter painter = overlay;
                // A tap in the readout text starts processing unless the model is already
                // processing. The progress dialog gets validCount*3/1000 (20000 samples give 60),
                // and BackgroundTask2(model, 11) runs on a new single-thread executor. A redraw is
                // requested either way.
                if (((Rect) painter.textBounds).contains(touchX, touchY)) {
                    ChartAxes model = ((OscilloscopeView) painter.model).scopeModel;
                    if (!model.processing) {
                        MainActivity.showProgressDialog(R.string.processing, 1, model.validCount * 3 / 1000, null);
                        Executors.newSingleThreadExecutor().execute(new BackgroundTask2(model, 11));
                    }
                    ((OscilloscopeView) painter.model).requestRedraw();
                    return true;
                }
                if (((ShapeView) painter.chevronIcon).contains(touchX, touchY)) {
                    ((OscilloscopeView) painter.model).setExpanded(true);
                    return true;
                }
                // The close button stops the model by calling setRunning(false).
                if (closeButton.contains(touchX, touchY)) {
                    scopeModel.setRunning(false);
                }
                if (graph.plotBounds.contains(touchX, touchY)) {
                    touchHandler.moveToNearestPoint(touchX, touchY);
                    requestRedraw();
                }
                // Tapping the bubble deactivates it and requests the collapsed layout, which
                // setExpanded may still refuse.
                if (hintBubble.contains(touchX, touchY)) {
                    hintBubble.setActive(false);
                    setExpanded(false);
                    return true;
                }
                // A press left of channelA.maxX while expanded starts a 2000 ms timer on the
                // bubble.
                if (touchX < channelA.maxX && this.expanded) {
                    hintBubble.startTimer(2000);
                }
                break;
            default:
        }
        // Every event is reported as handled, whatever its action.
        return true;
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // On becoming visible the view repaints immediately, with a step recompute.
        if (visibility == View.VISIBLE) {
            needsRedraw = true;
            drawFrame();
        }
    }
}
