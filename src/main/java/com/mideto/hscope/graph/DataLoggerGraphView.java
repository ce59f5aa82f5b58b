/*
 * Draws a time-based logger chart: a value grid labelled on the left, four time ticks along the
 * top, min/max trace lines taken from the series renderer `state`, the controller's series, an
 * elapsed-time legend at the bottom and two touch buttons at the top right. updateLayout derives
 * every pad, the plot bounds and the button and legend rectangles from the text height and view
 * size, so it must run before drawing; onSizeChanged and the mode-switch touch call it. setSize
 * sets needsReset, and the next onDraw with a non-null state rebuilds the controller bounds and
 * clears it. Touches go to the controller while it drags, otherwise to the buttons first and then
 * to the controller.
 */
package com.mideto.hscope.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.content.res.AppCompatResources;

import com.mideto.ActionCallback2;
import com.mideto.ChartController;
import com.mideto.ChartView;
import com.mideto.Config;
import com.mideto.DataLogger;
import com.mideto.FeatureGate2;
import com.mideto.MathUtils;
import com.mideto.SeriesRenderer;
import com.mideto.ShapeView;
import com.mideto.TaskRunner;
import com.mideto.TimeFormat;
import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

import java.util.ArrayList;
import java.util.List;

public class DataLoggerGraphView extends ChartView implements ActionCallback2 {
    public static final int DEFAULT_MODE = 0;

    /**
     * Elapsed logging time throughout the view is intervalMs * bufferIndex in milliseconds.
     */
    public DataLogger logger;
    /**
     * Supplies minSample/maxSample, the bar y positions, drawMode and barColor; onDraw skips
     * marker and min/max drawing while it is null.
     */
    public SeriesRenderer state = null;
    public ArrayList points;

    /**
     * Ссылка на {@link ChartController}.
     */
    public ChartController renderer;

    public Paint linePaint2; // min / max trace lines
    public Paint fillPaint2;
    public Paint gridPaint; // button stroke on a white background
    public Paint previewPaint;
    public Paint gridLinePaint;
    public Rect valueBounds;
    public Rect timeBounds;
    public Paint timePaint; // elapsed time and time tick labels
    public Paint legendBackPaint; //фон времени на легенде
    /**
     * Height of the bottom legend strip: one text height plus a padding above and below.
     */
    public int labelHeight = 0;
    public Drawable legendDrawable; //рисунок поверх легенды
    /**
     * Set to twice the text height and also used as topPad, so the time labels sit in the strip
     * above the plot.
     */
    public int headerHeight; // height of the time label header

    // First button fits the view, second one switches the logger mode
    public ShapeView zoomInButton, zoomOutButton;
    /**
     * Handler for the first button.
     */
    public TaskRunner clickListener;

    /**
     * Shared scratch value: drawTimeTick stores the x of the tick being drawn, and onDraw stores
     * the distance between the viewport's right edge and the newest sample time.
     */
    public double cursorX;
    /**
     * Set by setSize; cleared by onDraw once the controller bounds have been rebuilt.
     */
    public volatile boolean needsReset; //флаг сброса границ (перестроения графика)

    public DataLoggerGraphView(Context context) {
        super(context);
    }

    public DataLoggerGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DataLoggerGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Logger grid geometry. Label areas scale with the reference text height
     * so they stay consistent when the text size is adjusted.
     */
    public final void updateLayout() {
        // In the layout editor the geometry is not computed; onDraw's preview path uses whatever
        // values the fields already hold.
        if (isInEditMode()) return;
        // Padding is half the text height; a text height of 20 gives padding 10 and labelHeight
        // 40.
        padding = (int) ((textHeight = MathUtils.getTextHeight(textPaint)) * 0.5f);
        // Measures the widest time label so drawLegend can size the legend background from
        // timeBounds.
        timePaint.getTextBounds("00 : 00 : 00", 0, 12, timeBounds);
        labelHeight = textHeight + 2 * padding;
        textPaint.getTextBounds("-00.00", 0, 6, valueBounds);

        // The value column is wide enough for a "-00.00" label plus one text height of spacing.
        leftPad = textHeight + valueBounds.width();
        headerHeight = 2 * textHeight;
        topPad = headerHeight;

        // The plot height leaves 3 dp free below the plot.
        heightScale = getHeight() - topPad - MathUtils.dpToPx(3f);
        widthScale = getWidth() - leftPad;

        // Initialize proportions
        bottomPad = topPad + heightScale;
        // bottomPad and rightPad are absolute coordinates, so bounds is the plot rectangle in view
        // pixels.
        rightPad = leftPad + widthScale;
        bounds.set(leftPad, topPad, rightPad, bottomPad);

        // margin becomes the button's side length and edge its gap from the plot's right edge and
        // the view's top.
        int margin =  Config.getSetting(30);
        Config.getSetting(31);
        int edge =    Config.getSetting(32);

        // Button geometry
        zoomInButton.setBounds(
                rightPad - margin - edge,
                edge,
                rightPad - edge,
                edge + margin);

        // The second button starts 2*edge below the first; with edge 10 and margin 60 the first
        // spans y 10 to 70 and the second 90 to 160.
        zoomOutButton.setBounds(
                rightPad - margin - edge,
                edge + margin + edge*2,
                rightPad - edge,
                2 * (edge + margin) + edge*2);

        // Legend icon
        Rect textSize = new Rect((int) (leftPad+MathUtils.dpToPx(2f)),
                getHeight() - labelHeight,
                (int) (leftPad+MathUtils.dpToPx(2f) + labelHeight * 270 / 36),
                getHeight());
        // The icon is labelHeight*270/36 wide, i.e. 7.5 times the strip height (300 px for
        // labelHeight 40), and starts 2 dp right of the value column.
        legendDrawable.setBounds(textSize);

        notifyListeners(0);
    }

    /**
     * Draws background grid: vertical time lines and horizontal
     * amplitude (value) lines.
     */
    public final void drawGrid(Canvas canvas){
        // Caps the loop at 200 horizontal lines regardless of plot height.
        int i = 0;
        // Half the plot height rounded down to a multiple of 30 px: heightScale 500 gives
        // (int)8.33 = 8, so offset 240, and the walk upward in 30 px steps lands exactly on the
        // centre line.
        double offset = (int) (heightScale / 60.0)*30;
        double pos = topPad + heightScale / 2f + offset;

        gridLinePaint.setAlpha(50);
        textPaint.setAlpha(100);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Lines are drawn from the bottom upward until the top pad; each is labelled with the
        // value pixelToValue gives for its y, centred in the left column.
        while (i < 200 && (pos > topPad)) {
            // Only the centre line is drawn darker, alpha 100 against 50 for the others.
            if (pos == (topPad + heightScale / 2f)) {
                gridLinePaint.setAlpha(100);
                canvas.drawLine(leftPad, (float) pos, rightPad, (float) pos, gridLinePaint);
                gridLinePaint.setAlpha(50);
            } else {
                canvas.drawLine(leftPad, (float) pos, rightPad, (float) pos, gridLinePaint);
            }
            canvas.drawText(String.format("%.2f", pixelToValue((float) pos)), leftPad / 2f, (float) pos, textPaint);
            pos = pos - 30;
            i++;
        }

        gridLinePaint.setAlpha(100);
        textPaint.setAlpha(255);
        textPaint.setTextAlign(Paint.Align.LEFT);
        // The first tick line uses alpha 100; drawTimeTick leaves the alpha at 50, so the other
        // three are fainter.
        drawTimeTick(canvas, 0);
        drawTimeTick(canvas, widthScale / 4f);
        drawTimeTick(canvas, widthScale / 2f);
        drawTimeTick(canvas, widthScale * 3f / 4);

        gridLinePaint.setAlpha(50);
        canvas.drawLine(leftPad, topPad, rightPad, topPad, gridLinePaint);
        canvas.drawLine(leftPad, bottomPad - 1, rightPad, bottomPad - 1, gridLinePaint);

        gridLinePaint.setAlpha(150);
        // Vertical axis line at the left pad, drawn over the full view height.
        canvas.drawLine(leftPad, 0, leftPad, getHeight(), gridLinePaint);
    }

    /**
     * Draws the legend: the background block with the HH MM SS timer
     * and the logger-mode icon painted on top.
     */
    public final void drawLegend(Canvas canvas) {
        timePaint.setTextAlign(Paint.Align.RIGHT);
        // Background block right-aligned to the plot edge, as wide as the measured time label plus
        // three paddings.
        canvas.drawRect(rightPad - timeBounds.width() - 3 * padding, getHeight() - labelHeight, rightPad, getHeight(), legendBackPaint);
        // Integer elapsed seconds: an interval of 100 ms and bufferIndex 45 give 4500 ms,
        // truncated to 4; negative values are clamped to 0.
        int seconds = logger.intervalMs * logger.bufferIndex / 1000;
        if (seconds<0) seconds = 0;
        canvas.drawText(TimeFormat.formatHmsSpaced(seconds), rightPad - padding, getHeight() - padding - 1, timePaint);
        // Uses the bounds set in updateLayout; a drawable replaced by applyThemeStyle has none
        // until updateLayout runs again.
        legendDrawable.draw(canvas);
    }

    /**
     * Draws a single time tick: vertical time line, highlight rectangle
     * at the top and the corresponding HH MM SS label.
     */
    public final void drawTimeTick(Canvas canvas, float offset) {
        timePaint.setTextAlign(Paint.Align.LEFT);
        // Overwrites the shared cursorX with this tick's absolute x.
        cursorX = leftPad + offset;
        canvas.drawLine((float) cursorX, 0, (float) cursorX, bottomPad, gridLinePaint);
        gridLinePaint.setAlpha(200);
        // A 4 px wide marker at alpha 200 spans the header strip above the tick line.
        canvas.drawRect((float) cursorX - 2, 0, (float) cursorX + 2, headerHeight, gridLinePaint);
        gridLinePaint.setAlpha(50);
        // The label shows the time at the tick's x in whole seconds, half a text height right of
        // the line, with its baseline one padding above the plot.
        canvas.drawText(TimeFormat.formatHms((long) pixelToTime(cursorX) / 1000), (float) cursorX + textHeight/2, topPad - padding, timePaint);
    }

    /**
     * Restyles the paints, buttons, bar colour and legend icon for the white or dark background
     * and the current drawMode; a drawMode other than 0 or 1 keeps the previous icon. The new icon
     * gets bounds and the text-size-dependent geometry updates only when updateLayout runs
     * afterwards, as the mode-switch touch does.
     */
    public final void applyThemeStyle() {
        boolean isWhiteBackground = Config.getInstance().whiteBackground;
        if (isWhiteBackground) {
            gridLinePaint.setColor(Color.BLACK);
            gridPaint.setColor(Color.BLACK);

            state.barColor = Color.parseColor("#b3000000");
            fillPaint2.setColor(Color.WHITE);

            zoomInButton.strokePaint = gridPaint;
            zoomInButton.setGrayscale(true);
            zoomOutButton.strokePaint = gridPaint;
            zoomOutButton.setGrayscale(true);

            timePaint.setColor(Config.textColorLightTheme);
            legendBackPaint.setColor(Color.WHITE);
            if (state.drawMode==0) legendDrawable = AppCompatResources.getDrawable(MainActivity.getInstance(), R.drawable.logger0_legend_light);
            if (state.drawMode==1) legendDrawable = AppCompatResources.getDrawable(MainActivity.getInstance(), R.drawable.logger1_legend_light);
        } else {
            fillPaint2.setColor(App.appContext.getResources().getColor(R.color.topMenuAutomotiveBtnBack));

            state.barColor = Color.parseColor("#b3cccccc");

            zoomInButton.strokePaint = null;
            zoomInButton.setGrayscale(false);
            zoomOutButton.strokePaint = null;
            zoomOutButton.setGrayscale(false);

            gridLinePaint.setColor(Color.WHITE); //необходимо задать для обновления повторно для другой темы
            timePaint.setColor(Config.textColorDarkTheme);
            legendBackPaint.setColor(Color.BLACK);
            if (state.drawMode==0) legendDrawable = AppCompatResources.getDrawable(MainActivity.getInstance(), R.drawable.logger0_legend_dark);
            if (state.drawMode==1) legendDrawable = AppCompatResources.getDrawable(MainActivity.getInstance(), R.drawable.logger1_legend_dark);
        }
        textPaint.setTextSize(Config.getSetting(13));
        timePaint.setTextSize(Config.getSetting(13));
        // Must follow setColor, because setColor also replaces the alpha channel.
        legendBackPaint.setAlpha(150);
    }

    //------------------------------------------------------------------------//
    //                           ChartView Overrides                          //
    //------------------------------------------------------------------------//

    @Override
    public final void setSize(int size) {
        // Codes 1205 and 1200 set the x range to 20 logging intervals (0 to 2000 ms at 100 ms) and
        // defer the bound rebuild to onDraw; 1205 also recomputes the data and y bounds at once
        // and notifies with 7. Other codes go only to the superclass.
        super.setSize(size);
        switch (size) {
            case 1205:
                renderer.updateDataBounds();
                renderer.updateSecondaryBounds();
                renderer.resetYBounds(false);
                renderer.setXBounds(0, logger.intervalMs * 20);
                needsReset=true;
                notifyListeners(7);
                break;
            case 1200:
                renderer.setXBounds(0, logger.intervalMs * 20);
                needsReset=true; // сброс границ при следующем onDraw
                break;
        }
    }

    @Override
    public final void onCancel() {
        // Recomputes the controller's data bounds and notifies listeners with 7.
        renderer.updateDataBounds();
        renderer.updateSecondaryBounds();
        notifyListeners(7);
    }

    /**
     * Logger never uses overlapping rendering.
     */
    @Override
    public final boolean hasOverlappingRendering() {
        return false;
    }

    /**
     * @return The {@link List} of series to be rendered.
     */
    @Override
    public final List getSeries() {
        return points;
    }

    /**
     * @return The {@link ChartController} used to render the series.
     */
    @Override
    public final ChartController getAxes() {
        return renderer;
    }

    //________________________________________________________________________//
    //                          View Overrides                                //
    //------------------------------------------------------------------------//

    @Override
    public final void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            canvas.drawText("Preview", canvas.getWidth() / 2, canvas.getHeight() / 2, previewPaint);
            drawGrid(canvas);
            drawLegend(canvas);
            return;
        }

        drawGrid(canvas);

        // Используем адаптивные границы (меняет в зависимости от min/max в буфере)
        if (!needsReset) {
            ChartController controller = renderer;
            double min = -state.minSample > state.maxSample ? -state.minSample : state.maxSample;
            double max = state.minSample;
            if (!(max > min) && max != min) {
                float margin = (float) ((max - min) * 0.1);
                controller.viewport.yMax = (float) min - margin;
                controller.viewport.yMin = (float) max + margin;
            }
        }

        // Follow the newest sample while the viewport is near the end of the data
        cursorX = renderer.viewport.xMax - logger.intervalMs * logger.bufferIndex;
        if (cursorX > -logger.modeIndex) {
            if (!renderer.dragging) {
                renderer.zoomAt(logger.intervalMs * logger.bufferIndex, 0.2f);
            }
        }

        if (state != null) {
            state.drawMarker(this, canvas, 1);
            // rangeStart takes the largest magnitude and rangeEnd takes minSample, the same pair
            // used for the adaptive range.
            rangeEnd = state.minSample;
            rangeStart = -state.minSample > state.maxSample ? -state.minSample : state.maxSample;

            // Rebuilds the bounds once, clears the flag and posts another frame so the series is
            // redrawn with them.
            if (needsReset) {
                renderer.updateDataBounds();
                renderer.updateSecondaryBounds();
                renderer.resetYBounds(false);
                needsReset=false;
                postInvalidate();
            }

            // Min/max labels need more than one sample; they are boxed in the value column at the
            // renderer's bar y positions, with lines from x 20 to the plot's right edge.
            if (logger.bufferIndex > 1) {
                // Draw min and max trace
                textPaint.setTextAlign(Paint.Align.CENTER);
                drawLabelBox(canvas, String.format("%.2f", state.maxSample), 0, leftPad - 2, state.maxBarValue - padding, false);
                canvas.drawLine(20, state.maxBarValue, rightPad, state.maxBarValue, linePaint2);

                drawLabelBox(canvas, String.format("%.2f", state.minSample), 0, leftPad - 2, state.minBarValue - padding, false);
                canvas.drawLine(20, state.minBarValue, rightPad, state.minBarValue, linePaint2);
            }
        }

        // Draw xy data
        renderer.draw(canvas);
        // Legend and buttons are drawn last so they sit above the series.
        drawLegend(canvas);
        zoomInButton.draw(canvas);
        zoomOutButton.draw(canvas);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLayout();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        // While the controller is dragging, every event goes to it and the buttons are not
        // hit-tested.
        if (renderer.dragging) {
            renderer.onTouchEvent(event);
            return true;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Hit-tests the pointer that went down, so a second finger can also press a
                // button.
                int pi = event.getActionIndex();
                Point p = new Point((int) event.getX(pi), (int) event.getY(pi));
                if (zoomInButton.contains(p.x, p.y)) {
                    TaskRunner listener = clickListener;
                    if (listener != null) {
                        listener.run();
                    }
                    return true;
                }
                if (zoomOutButton.contains(p.x, p.y)) {
                    // Mode switching depends on FeatureGate2.checkFeature; when it returns false
                    // the touch is still consumed and nothing changes.
                    if (FeatureGate2.checkFeature(1722009600L, true)) {
                        SeriesRenderer s = this.state;
                        // drawMode cycles 0, 1, 0; a toast names the new mode.
                        s.drawMode++;
                        if (s.drawMode > 1) s.drawMode = 0;
                        if (s.drawMode == 0) App.showToastResource(R.string.logger_single_channel_mode);
                        if (s.drawMode == 1) App.showToastResource(R.string.logger_dual_channel_vi_mode);
                        // applyThemeStyle picks the icon for the new mode, and updateLayout then
                        // gives it bounds; calling them in the other order would leave the new
                        // icon without bounds.
                        applyThemeStyle();
                        updateLayout();
                    }
                    return true;
                }
                break;
        }
        // Down events outside the buttons and all other actions go to the controller, whose result
        // is returned.
        return (renderer.onTouchDown(this, event.getActionMasked(), event.getX(), event.getY()));
    }
}
