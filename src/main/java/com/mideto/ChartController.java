/*
 * Keeps a chart's visible window (viewport) in data units and moves it in response to touches,
 * flings, double taps and explicit setters. Data limits come from the chart's series through
 * updateDataBounds and updateSecondaryBounds, which onEvent reruns on event 2. clampX and clampY
 * then hold the viewport inside those limits and flash a glow on the edge that was hit, and draw
 * paints that glow. The y fields run inverted: yMin holds the larger value and yMax the smaller,
 * and several paths hold yMax at or below -0.001 and yMin at or above 0.001 so the range spans
 * zero. Most viewport changes end with chartView.notifyListeners(6).
 */
package com.mideto;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.MotionEvent;

import java.util.List;
import java.util.Timer;

public final class ChartController implements ScopeUpdateCallback {
    public final ChartView chartView;
    /**
     * Overscroll glow state, one slot per edge: 0 top, 1 left, 2 bottom, 3 right, matching the
     * rects laid out in onEvent and the flashes raised by clampX and clampY.
     */
    public final DrawState edgeIndicators;
    public final FlingTimer flingAnimator;
    /**
     * Visible window in data units, written by every pan, zoom, scroll and reset path in this
     * class.
     */
    public volatile AxisRange viewport = new AxisRange();
    /**
     * Limits rebuilt from the qualifying series by updateDataBounds; they start from the sentinels
     * set in the constructor.
     */
    public volatile AxisRange dataBounds = new AxisRange();
    public boolean autoScaleY = false;
    public CalibrationState previousRangeMode;
    /**
     * INITIAL makes updateDataBounds copy the data x limits into the viewport. enableFixedMode
     * sets FIX, which stops that copy, and AUTO_ADJUSTED is turned back into INITIAL on each
     * update.
     */
    public CalibrationState rangeMode;
    /**
     * Drag state: last position, time and x velocity in px/s (startValue), used by onTouchEvent to
     * pan and to seed a fling.
     */
    public final DoubleTapDetector dragTracker;
    public final ViewportZoomer pinchTracker;
    /**
     * Fed on every down and release; a double tap it reports on a down triggers
     * autoScaleAndRefresh.
     */
    public final DoubleTapDetector tapTracker;
    /**
     * Y limits from updateSecondaryBounds that clampY enforces and restoreView bit 8 applies.
     */
    public volatile AxisRange secondaryBounds = new AxisRange();
    public volatile AxisRange spareBounds = new AxisRange();
    /**
     * Gates panBy and the fling started when the last pointer lifts.
     */
    public boolean panEnabled;
    public boolean scrollEnabled;
    /**
     * Last pan step in data units, set by panBy and panY.
     */
    public double deltaX;
    public double deltaY;
    public volatile double zoomScale;
    public boolean fixedRange;
    public boolean yPaddingEnabled = false;
    /**
     * True from an accepted touch down until the last pointer lifts.
     */
    public boolean dragging;
    /** Seconds per sample of the data shown, for sample counts between cursors. */
    public double timeScale = 1;

    public ChartController(ChartView chart) {
        new SparseArray<>();
        this.pinchTracker = new ViewportZoomer(this);
        this.tapTracker = new DoubleTapDetector(this);
        this.dragTracker = new DoubleTapDetector(this);
        Context context = chart.getContext();
        this.chartView = chart;
        this.previousRangeMode = CalibrationState.INITIAL;
        this.rangeMode = CalibrationState.INITIAL;
        // Each limit starts at the far end of float range so the first qualifying series replaces
        // it. yMax starts high and yMin low because yMax collects the smallest value and yMin the
        // largest.
        this.dataBounds.xMin = Float.MAX_VALUE;
        this.dataBounds.xMax = -Float.MAX_VALUE;
        this.dataBounds.yMax = Float.MAX_VALUE;
        this.dataBounds.yMin = -Float.MAX_VALUE;
        // clampY compares these against the same sentinels to tell that no series has set them
        // yet.
        this.secondaryBounds.xMin = this.dataBounds.xMin;
        this.secondaryBounds.xMax = this.dataBounds.xMax;
        this.secondaryBounds.yMin = this.dataBounds.yMin;
        this.secondaryBounds.yMax = this.dataBounds.yMax;
        this.edgeIndicators = new DrawState();
        // From here onEvent receives the layout (0), data change (2) and paint (11) events.
        chart.addListener(this);
        this.flingAnimator = new FlingTimer(this, context);
    }

    /**
     * Rebuilds dataBounds from series that are non-empty, enabled and whose valueAt(100) is
     * exactly 0 or 1. xMin takes the smallest getSum, xMax the largest getMinimum, yMax the
     * smallest getWidth above -99999 and yMin the largest getAverage below 99999. With an empty
     * series list the old bounds stay, but the mode and viewport steps at the end still run.
     */
    public final void updateDataBounds() {
        List<Trace> series = this.chartView.getSeries();
        if (!series.isEmpty()) {
            this.dataBounds.xMin = Float.MAX_VALUE;
            this.dataBounds.xMax = -Float.MAX_VALUE;
            this.dataBounds.yMax = Float.MAX_VALUE;
            this.dataBounds.yMin = -Float.MAX_VALUE;
            for (Trace plotSeries : series) {
                if (!plotSeries.isEmpty() && plotSeries.isEnabled() && (plotSeries.valueAt(100) == 0.0d || plotSeries.valueAt(100) == 1.0d)) {
                    if (plotSeries.getSum() < this.dataBounds.xMin) {
                        this.dataBounds.xMin = (float) plotSeries.getSum();
                    }
                    if (plotSeries.getMinimum() > this.dataBounds.xMax) {
                        this.dataBounds.xMax = (float) plotSeries.getMinimum();
                    }
                    if (plotSeries.getWidth() < this.dataBounds.yMax && plotSeries.getWidth() > -99999.0d) {
                        this.dataBounds.yMax = (float) plotSeries.getWidth();
                    }
                    // Checked after every series, so once any series qualifies yMax stays at or
                    // below -0.001 and yMin at or above 0.001; for example widths of 2 and 5 end
                    // with yMax at -0.001.
                    if (this.dataBounds.yMax > 0.0d) {
                        this.dataBounds.yMax = -0.001f;
                    }
                    if (plotSeries.getAverage() > this.dataBounds.yMin && plotSeries.getAverage() < 99999.0d) {
                        this.dataBounds.yMin = (float) plotSeries.getAverage();
                    }
                    if (this.dataBounds.yMin < 0.0d) {
                        this.dataBounds.yMin = 0.001f;
                    }
                }
            }
            // Moves yMin by a fifth and yMax by a tenth of the y span; the second step reads the
            // span already changed by the first.
            if (this.yPaddingEnabled) {
                this.dataBounds.yMin -= this.dataBounds.getYSpan() * 0.2d;
                this.dataBounds.yMax += this.dataBounds.getYSpan() * 0.1d;
            }
            // Makes the range symmetric about zero using the larger magnitude: yMax -3 and yMin 5
            // become -5 and 5.
            if (this.fixedRange) {
                if (this.dataBounds.yMax > 0.0d) {
                    this.dataBounds.yMax = 0.0d;
                }
                if (this.dataBounds.yMax < 0.0d && this.dataBounds.yMin > 0.0d) {
                    this.dataBounds.yMin = Math.max(-this.dataBounds.yMax, this.dataBounds.yMin);
                    this.dataBounds.yMax = -this.dataBounds.yMin;
                }
            }
            // Bounds untouched by any series fall back to zero
            if (this.dataBounds.xMin == Float.MAX_VALUE) {
                this.dataBounds.xMin = 0.0d;
            }
            if (this.dataBounds.yMax == Float.MAX_VALUE) {
                this.dataBounds.yMax = 0.0d;
            }
            // -3.4028235E38f is -Float.MAX_VALUE, the start value of xMax and yMin.
            if (this.dataBounds.xMax == -3.4028235E38f) {
                this.dataBounds.xMax = 0.0d;
            }
            if (this.dataBounds.yMin == -3.4028235E38f) {
                this.dataBounds.yMin = 0.0d;
            }
        }
        // AUTO_ADJUSTED lasts only one update; it falls back to INITIAL here, so the viewport x
        // then follows the data x below.
        if (this.previousRangeMode == CalibrationState.AUTO_ADJUSTED) {
            this.previousRangeMode = CalibrationState.INITIAL;
        }
        if (this.rangeMode == CalibrationState.AUTO_ADJUSTED) {
            this.rangeMode = CalibrationState.INITIAL;
        }
        if (this.rangeMode == CalibrationState.INITIAL) {
            this.viewport.xMin = this.dataBounds.xMin;
            this.viewport.xMax = this.dataBounds.xMax;
        }
        // The viewport never leaves here with zero x span; for example 5..5 becomes 5..6.
        if (this.viewport.xMin == this.viewport.xMax) {
            AxisRange axisRange = this.viewport;
            axisRange.xMax += 1.0f;
        }
    }

    /**
     * Refreshes only the y limits of secondaryBounds from enabled series whose valueAt(100) is 0
     * or 1. yMin takes the largest getRange below 99999 and yMax the smallest getRms above -99999.
     * An empty series list leaves the limits unchanged.
     */
    public final void updateSecondaryBounds() {
        List<Trace> series = this.chartView.getSeries();
        if (!series.isEmpty()) {
            this.secondaryBounds.yMax = Float.MAX_VALUE;
            this.secondaryBounds.yMin = -Float.MAX_VALUE;
            for (Trace plotSeries : series) {
                if (plotSeries.isEnabled() && (plotSeries.valueAt(100) == 0.0d || plotSeries.valueAt(100) == 1.0d)) {
                    if (plotSeries.getRange() > this.secondaryBounds.yMin && plotSeries.getRange() < 99999.0d) {
                        this.secondaryBounds.yMin = (float) plotSeries.getRange();
                    }
                    if (plotSeries.getRms() < this.secondaryBounds.yMax && plotSeries.getRms() > -99999.0d) {
                        this.secondaryBounds.yMax = (float) plotSeries.getRms();
                    }
                }
            }
        }
    }

    /**
     * Paints the glow for each edge whose timer is positive, using the timer as the paint alpha.
     * It then lowers the timer by one for every 5 ms since the previous draw, so 100 ms between
     * frames takes 20 off. The arcs are clipped to the plot rect.
     */
    public final void draw(Canvas canvas) {
        DrawState drawState = this.edgeIndicators;
        int[] iArr = drawState.flashTimers;
        Path path = drawState.path;
        drawState.pressed = false;
        drawState.startTime = System.currentTimeMillis();
        canvas.save();
        canvas.clipRect(drawState.boundsOuter);
        drawState.selectedIndex = 0;
        while (drawState.selectedIndex < 4) {
            if (iArr[this.edgeIndicators.selectedIndex] > 0) {
                this.edgeIndicators.paint.setAlpha(iArr[this.edgeIndicators.selectedIndex]);
                path.reset();
                // Android measures arc angles clockwise from 3 o'clock, so each 180-degree sweep
                // draws the half of the edge oval that lies inside the plot: lower half at the
                // top, upper half at the bottom, right half on the left, left half on the right.
                if (this.edgeIndicators.selectedIndex == 0) {
                    path.arcTo(this.edgeIndicators.boundsInner, 0.0f, 180.0f, false);
                } else if (this.edgeIndicators.selectedIndex == 2) {
                    path.arcTo(this.edgeIndicators.clipRect, 180.0f, 180.0f, false);
                } else if (this.edgeIndicators.selectedIndex == 1) {
                    path.arcTo(this.edgeIndicators.labelRect, 270.0f, 180.0f, false);
                } else {
                    path.arcTo(this.edgeIndicators.touchRect, 90.0f, 180.0f, false);
                }
                canvas.drawPath(path, this.edgeIndicators.paint);
                // Fade the edge glow by the time elapsed since the last frame
                int edge = this.edgeIndicators.selectedIndex;
                iArr[edge] = (int) (((long) iArr[edge]) - ((this.edgeIndicators.startTime - this.edgeIndicators.lastFlashTime) / 5L));
                this.edgeIndicators.pressed = true;
            }
            DrawState drawState2 = this.edgeIndicators;
            drawState2.selectedIndex++;
        }
        canvas.restore();
        // Stored after the loop so the next draw fades by the time elapsed since this one.
        this.edgeIndicators.lastFlashTime = this.edgeIndicators.startTime;
        // Event 6 is raised again while any glow was drawn in this pass or the fling timer is set.
        if (this.edgeIndicators.pressed || this.flingAnimator.timer != null) {
            this.chartView.notifyListeners(6);
        }
    }

    /**
     * Recomputes the data bounds, then sets the viewport y. With autoScaleY on, it uses the
     * chart's rangeStart and rangeEnd, moves each end by a tenth of the span and pushes the range
     * to straddle zero. With autoScaleY off, it copies dataBounds through resetYBounds(true).
     */
    public final void autoScaleAndRefresh() {
        updateDataBounds();
        if (this.autoScaleY) {
            this.viewport.yMax = Float.MAX_VALUE;
            this.viewport.yMin = -3.4028235E38f;
            this.viewport.yMin = this.chartView.rangeStart;
            this.viewport.yMax = this.chartView.rangeEnd;
            double yRange = this.viewport.getYSpan();
            AxisRange axisRange = this.viewport;
            axisRange.yMin -= yRange / 10.0d;
            AxisRange axisRange2 = this.viewport;
            axisRange2.yMax += yRange / 10.0d;
            if (this.viewport.yMax > 0.0d) {
                this.viewport.yMax = -0.001f;
            }
            if (this.viewport.yMin < 0.0d) {
                this.viewport.yMin = 0.001f;
            }
        } else {
            resetYBounds(true);
        }
        this.chartView.notifyListeners(6);
    }

    /**
     * Holds the viewport inside the dataBounds x limits. A window wider than the data snaps to it;
     * otherwise the window slides back keeping its width. For example data 0..100 and viewport
     * 90..110 give 80..100 and flash the right edge (3); left overruns flash edge 1.
     */
    public final void clampX() {
        double xRange = this.viewport.getXSpan();
        if (xRange > this.dataBounds.getXSpan()) {
            xRange = this.dataBounds.getXSpan();
            this.viewport.xMin = this.dataBounds.xMin;
            this.viewport.xMax = this.dataBounds.xMax;
            this.edgeIndicators.flash(1);
            this.edgeIndicators.flash(3);
        }
        if (this.viewport.xMax > this.dataBounds.xMax) {
            this.viewport.xMax = this.dataBounds.xMax;
            this.viewport.xMin = this.viewport.xMax - xRange;
            this.edgeIndicators.flash(3);
        }
        if (this.viewport.xMin < this.dataBounds.xMin) {
            this.viewport.xMin = this.dataBounds.xMin;
            this.viewport.xMax = this.viewport.xMin + xRange;
            this.edgeIndicators.flash(1);
        }
    }

    /**
     * Mirrors clampX for y against secondaryBounds, with the comparisons reversed because yMin
     * holds the upper value. Overrunning yMin flashes the top edge (0) and overrunning yMax
     * flashes the bottom edge (2).
     */
    public final void clampY() {
        // While a y limit still holds its start value no series has set it, so there is nothing
        // to clamp to.
        if (this.secondaryBounds.yMax == Float.MAX_VALUE || this.secondaryBounds.yMin == -Float.MAX_VALUE) {
            return;
        }
        double yRange = this.viewport.getYSpan();
        if (yRange < this.secondaryBounds.getYSpan()) {
            yRange = this.secondaryBounds.getYSpan();
            this.viewport.yMin = this.secondaryBounds.yMin;
            this.viewport.yMax = this.secondaryBounds.yMax;
            this.edgeIndicators.flash(0);
            this.edgeIndicators.flash(2);
        }
        if (this.viewport.yMin > this.secondaryBounds.yMin) {
            this.viewport.yMin = this.secondaryBounds.yMin;
            this.viewport.yMax = this.viewport.yMin + yRange;
            this.edgeIndicators.flash(0);
        }
        if (this.viewport.yMax < this.secondaryBounds.yMax) {
            this.viewport.yMax = this.secondaryBounds.yMax;
            this.viewport.yMin = this.viewport.yMax - yRange;
            this.edgeIndicators.flash(2);
        }
    }

    /**
     * true reads the data x span, false the viewport's.
     */
    public final double getXRange(boolean dataRange) {
        if (dataRange) {
            return this.dataBounds.getXSpan();
        }
        return this.viewport.getXSpan();
    }

    /**
     * Returns the viewport's y span negated, not an x value.
     */
    public final double getNegativeXRange() {
        return -this.viewport.getYSpan();
    }

    public final double getMinX(boolean data) {
        if (data) {
            return this.dataBounds.xMin;
        }
        return this.viewport.xMin;
    }

    /**
     * Keeps the x span and only moves the window, so that centerX lies (1 - factor) of the span
     * from xMin. For example span 10, centerX 50 and factor 0.3 give 43..53. A window starting
     * below zero is shifted to start at zero.
     */
    public final void zoomAt(float centerX, float factor) {
        double xRange = this.viewport.getXSpan();
        double newXMax = this.viewport.getXSpan() * ((double) factor);
        this.viewport.xMax = centerX + newXMax;
        this.viewport.xMin = this.viewport.xMax - xRange;
        if (this.viewport.xMin < 0.0d) {
            this.viewport.xMin = 0.0d;
            this.viewport.xMax = this.viewport.xMin + xRange;
        }
    }

    /**
     * Handles only ACTION_DOWN (0) and ACTION_POINTER_DOWN (5). A touch left of leftPad stops any
     * fling, clears the glows and returns false. Other touches also start a drag with zero
     * velocity, return true, and autoscale when tapTracker reports a double tap.
     */
    public final boolean onTouchDown(ChartView chart, int touchAction, float x, float y) {
        if (touchAction != 0 && touchAction != 5) {
            return false;
        }
        if (x < chart.leftPad) {
            this.flingAnimator.stopTimer();
            DrawState drawState = this.edgeIndicators;
            drawState.selectedIndex = 0;
            while (drawState.selectedIndex < 4) {
                drawState.flashTimers[drawState.selectedIndex] = 0;
                drawState.selectedIndex++;
            }
            return false;
        }
        this.dragging = true;
        this.dragTracker.lastX = x;
        this.dragTracker.lastY = y;
        this.dragTracker.lastTimeMillis = System.currentTimeMillis();
        this.dragTracker.startValue = 0.0f;
        this.flingAnimator.stopTimer();
        DrawState drawState = this.edgeIndicators;
        drawState.selectedIndex = 0;
        while (drawState.selectedIndex < 4) {
            drawState.flashTimers[drawState.selectedIndex] = 0;
            drawState.selectedIndex++;
        }
        // Passes 0 here for a press; onTouchEvent passes 1 from the release actions.
        if (this.tapTracker.detectDoubleTap(0, x, y)) {
            autoScaleAndRefresh();
        }
        return true;
    }

    /**
     * Converts a pixel drag to data units as the viewport span times the pixel delta over the
     * chart's widthScale or heightScale; span 10, dx 50 and widthScale 500 give a deltaX of 1. X
     * is moved and clamped before y, dy is negated, and nothing happens unless panEnabled is set.
     */
    public final void panBy(float dx, float dy) {
        if (this.panEnabled) {
            this.deltaX = (this.viewport.getXSpan() * ((double) dx)) / this.chartView.widthScale;
            this.deltaY = this.viewport.getYSpan() * (-dy) / this.chartView.heightScale;
            AxisRange axisRange = this.viewport;
            axisRange.xMin = axisRange.xMin + this.deltaX;
            AxisRange axisRange2 = this.viewport;
            axisRange2.xMax = axisRange2.xMax + this.deltaX;
            clampX();
            this.viewport.yMin = this.viewport.yMin - this.deltaY;
            this.viewport.yMax = this.viewport.yMax - this.deltaY;
            clampY();
            this.chartView.notifyListeners(6);
        }
    }

    /**
     * Moves the window to start at timeMs, keeping its span. While a fling timer exists, the fling
     * is re-anchored at the new xMin and the current time, the same fields onTouchEvent sets when
     * a fling starts.
     */
    public final void scrollTo(double timeMs) {
        if (this.scrollEnabled) {
            this.viewport.xMax = this.viewport.getXSpan() + timeMs;
            this.viewport.xMin = timeMs;
            if (this.flingAnimator.timer != null) {
                this.flingAnimator.flingVelocity = this.flingAnimator.listener.viewport.xMin;
                this.flingAnimator.flingStartTime = System.currentTimeMillis();
            }
            this.chartView.notifyListeners(6);
        }
    }

    /**
     * Event 0 rebuilds the glow geometry from the chart paddings, event 2 recomputes the secondary
     * bounds and then the data bounds, and event 11 rebuilds the glow paint; other codes are
     * ignored.
     */
    @Override
    public final void onEvent(ChartView view, int event) {
        switch (event) {
            case 0:
                float size = DrawUtils.dpToPx(32.0f);
                float pad = DrawUtils.dpToPx(3.0f);
                RectF rect = new RectF(this.chartView.rightPad - size - pad, this.chartView.topPad + pad, this.chartView.rightPad - pad, this.chartView.topPad + size + pad);
                float shift = -size - pad * 4.0f;
                rect.offset(shift, 0.0f);
                rect.offset(shift, 0.0f);
                DrawState drawState = this.edgeIndicators;
                float left = this.chartView.leftPad;
                float top = this.chartView.topPad;
                float right = this.chartView.rightPad;
                float bottom = this.chartView.bottomPad;
                drawState.boundsOuter.set(left, top, right, bottom);
                // Ovals straddling each edge, used to draw the overscroll glow
                float depth = (bottom - top) / 10.0f;
                float extra = depth / 5.0f;
                // Each oval reaches depth (a tenth of the plot height) into the plot and depth
                // plus a fifth more outside it; a height of 400 gives 40 px in and 48 px out.
                drawState.boundsInner.set(left, top - depth - extra, right, top + depth);
                drawState.clipRect.set(left, bottom - depth, right, bottom + depth + extra);
                drawState.labelRect.set(left - depth - extra, top, left + depth, bottom);
                drawState.touchRect.set(right - depth, top, right + depth + extra, bottom);
                return;
            case 2:
                updateSecondaryBounds();
                updateDataBounds();
                return;
            case 11:
                this.edgeIndicators.initPaint();
                return;
            default:
                return;
        }
    }

    /**
     * Dispatches on the masked action. Downs (0, 5) with two pointers record a pinch start. Ups
     * and cancels (1, 3, 6) end or rebase the drag and may start a fling. Moves (2) pan with one
     * pointer or zoom with two.
     */
    public final void onTouchEvent(MotionEvent info) {
        int action = info.getActionMasked();
        int count = info.getPointerCount();
        switch (action) {
            case 0:
            case 5:
                if (count == 2) {
                    ViewportZoomer pinch = this.pinchTracker;
                    float x0 = info.getX(0);
                    float y0 = info.getY(0);
                    float x1 = info.getX(1);
                    float y1 = info.getY(1);
                    // The pinch start stores the data x and y under pointer 0, the pointer gaps in
                    // pixels and the viewport limits; startYRange is yMin minus yMax.
                    pinch.zoomXScratch = (float) pinch.chart.chartView.pixelToTime(x0);
                    pinch.panYScratch = (float) pinch.chart.chartView.pixelToValue(y0);
                    pinch.panXScratch = Math.abs(x0 - x1);
                    pinch.startYSpan = Math.abs(y0 - y1);
                    pinch.startXMin = (float) pinch.chart.viewport.xMin;
                    pinch.startXSpan = ((float) pinch.chart.viewport.xMax) - pinch.startXMin;
                    pinch.startYMin = (float) pinch.chart.viewport.yMin;
                    pinch.startYMax = (float) pinch.chart.viewport.yMax;
                    pinch.startYRange = pinch.startYMin - pinch.startYMax;
                    return;
                }
                return;
            case 1:
            case 3:
            case 6:
                this.tapTracker.detectDoubleTap(1, info.getX(), info.getY());
                // getPointerCount still counts the pointer being lifted, so zero others means the
                // last finger left.
                int others = count - 1;
                if (others == 0) {
                    if (this.panEnabled) {
                        FlingTimer fling = this.flingAnimator;
                        float velocity = this.dragTracker.startValue;
                        // A fling starts only when fling.flinging is set and the drag ended while
                        // moving. The velocity is scaled to five times its share of
                        // maxFlingVelocity, then turned into a data distance using the x range
                        // over widthScale. A ScrollAnimationTask then runs every 20 ms starting
                        // now.
                        if (fling.flinging && velocity != 0.0f) {
                            float velocity2 = (float) (velocity / fling.maxFlingVelocity * 5.0d);
                            ChartView flingView = fling.listener.chartView;
                            double distance = flingView.getAxes().getXRange(false) * velocity2 / flingView.widthScale;
                            fling.flingVelocity = fling.listener.viewport.xMin;
                            fling.flingStartTime = System.currentTimeMillis();
                            fling.timer = new Timer();
                            fling.timer.scheduleAtFixedRate(new ScrollAnimationTask(fling, distance), 0L, 20L);
                        }
                    }
                    this.dragging = false;
                    return;
                } else if (others == 1) {
                    // The remaining pointer takes over the drag: index 0 if pointer 1 lifted,
                    // index 1 otherwise. Velocity is cleared so that the change of finger is not
                    // read as motion.
                    int index = info.getActionIndex();
                    if (index == 1) {
                        this.dragTracker.lastX = info.getX(0);
                        this.dragTracker.lastY = info.getY(0);
                        this.dragTracker.lastTimeMillis = System.currentTimeMillis();
                        this.dragTracker.startValue = 0.0f;
                        return;
                    }
                    this.dragTracker.lastX = info.getX(1);
                    this.dragTracker.lastY = info.getY(1);
                    this.dragTracker.lastTimeMillis = System.currentTimeMillis();
                    this.dragTracker.startValue = 0.0f;
                    return;
                } else {
                    return;
                }
            case 2:
                if (count == 1) {
                    DoubleTapDetector dragger = this.dragTracker;
                    float x = info.getX();
                    float y = info.getY();
                    // Skipped when no millisecond has passed, which would divide by zero below.
                    if (System.currentTimeMillis() - dragger.lastTimeMillis == 0L) {
                        return;
                    }
                    // Velocity in px/s; 30 px in 15 ms gives 2000.
                    dragger.startValue = ((x - dragger.lastX) * 1000.0f) / ((float) (System.currentTimeMillis() - dragger.lastTimeMillis));
                    // Velocity updates on every move, but panning waits until more than 20 ms have
                    // passed since the last pan, so pans are throttled while the fling speed stays
                    // current.
                    if (System.currentTimeMillis() - dragger.lastTimeMillis <= 20) {
                        return;
                    }
                    // The offsets are last minus current, so the viewport moves opposite to the
                    // finger.
                    dragger.owner.panBy(-x + dragger.lastX, -y + dragger.lastY);
                    dragger.lastX = x;
                    dragger.lastY = y;
                    dragger.lastTimeMillis = System.currentTimeMillis();
                    return;
                } else if (count == 2) {
                    ViewportZoomer pinch2 = this.pinchTracker;
                    float x02 = info.getX(0);
                    float y02 = info.getY(0);
                    float x12 = info.getX(1);
                    float y12 = info.getY(1);
                    pinch2.zoomXBase = Math.abs(x02 - x12);
                    pinch2.zoomYBase = Math.abs(y02 - y12);
                    // Zooms x only when both the current and the starting pointer gaps exceed 100
                    // px. newCenter is the data x under pointer 0 in the starting window, and xMin
                    // is chosen so the value first touched by pointer 0 stays under it. For
                    // example start 0..100 with the gap going from 200 to 400 gives span 50; with
                    // newCenter 30 and first value 20, xMin becomes 5 and xMax 55.
                    if (pinch2.zoomXBase > 100.0f && pinch2.panXScratch > 100.0f) {
                        pinch2.newCenter = (float) ((((double) x02) - pinch2.chart.chartView.leftPad) * pinch2.startXSpan / pinch2.chart.chartView.widthScale + pinch2.startXMin);
                        pinch2.zoomScale = pinch2.zoomXBase / pinch2.panXScratch;
                        pinch2.widthDelta = pinch2.startXSpan / pinch2.zoomScale;
                        pinch2.chart.viewport.xMin = pinch2.zoomXScratch - (pinch2.newCenter - pinch2.startXMin) / pinch2.zoomScale;
                        pinch2.chart.viewport.xMax = pinch2.chart.viewport.xMin + pinch2.widthDelta;
                        pinch2.chart.clampX();
                    }
                    // Same scheme for y with the inverted fields: yMax is yMin minus the scaled
                    // span, and the pixel offset is measured up from bottomPad.
                    if (pinch2.zoomYBase > 100.0f && pinch2.startYSpan > 100.0f) {
                        pinch2.newCenter = (float) ((-y02 + pinch2.chart.chartView.bottomPad) * pinch2.startYRange / pinch2.chart.chartView.heightScale + pinch2.startYMax);
                        pinch2.zoomScale = pinch2.zoomYBase / pinch2.startYSpan;
                        pinch2.heightDelta = pinch2.startYRange / pinch2.zoomScale;
                        pinch2.chart.viewport.yMin = pinch2.panYScratch - (pinch2.newCenter - pinch2.startYMin) / pinch2.zoomScale;
                        pinch2.chart.viewport.yMax = pinch2.chart.viewport.yMin - pinch2.heightDelta;
                        pinch2.chart.clampY();
                    }
                    pinch2.chart.chartView.notifyListeners(6);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Y-only pan using the same pixel-to-data scale as panBy, with no clamping.
     */
    public final void panY(float dy) {
        this.deltaY = this.viewport.getYSpan() * (-dy) / this.chartView.heightScale;
        this.viewport.yMin -= this.deltaY;
        this.viewport.yMax -= this.deltaY;
        this.chartView.notifyListeners(6);
    }

    /**
     * Bit flags applied in order, so when several x bits are set the later one wins. Bit 1 shows
     * the full data x, bit 2 its middle half and bit 4 its first half (data 0..100 gives 25..75
     * and 0..50). Bit 8 copies y from secondaryBounds, and bit 16 copies y from dataBounds held to
     * straddle zero. Listeners are not notified.
     */
    public final void restoreView(int mode) {
        if ((mode & 1) != 0) {
            this.viewport.xMin = this.dataBounds.xMin;
            this.viewport.xMax = this.dataBounds.xMax;
        }
        if ((mode & 2) != 0) {
            this.viewport.xMin = this.dataBounds.xMin + (getXRange(true) / 4.0d);
            this.viewport.xMax = this.dataBounds.xMax - (getXRange(true) / 4.0d);
        }
        if ((mode & 4) != 0) {
            this.viewport.xMin = this.dataBounds.xMin;
            this.viewport.xMax = this.dataBounds.xMin + (getXRange(true) / 2.0d);
        }
        if ((mode & 8) != 0) {
            this.viewport.yMax = this.secondaryBounds.yMax;
            this.viewport.yMin = this.secondaryBounds.yMin;
        }
        if ((mode & 16) != 0) {
            if (this.dataBounds.yMax > 0.0d) {
                this.viewport.yMax = -0.001f;
            } else {
                this.viewport.yMax = this.dataBounds.yMax;
            }
            if (this.dataBounds.yMin < 0.0d) {
                this.viewport.yMin = 0.001f;
            } else {
                this.viewport.yMin = this.dataBounds.yMin;
            }
        }
    }

    /**
     * The value passes through float before it is stored, so it keeps only float precision.
     */
    public final void setXMax(double max) {
        this.viewport.xMax = (float) max;
    }

    public final void setXMin(double min) {
        this.viewport.xMin = (float) min;
    }

    /**
     * Keeps the center and sets a span very slightly above the one requested (times 1.000000001);
     * center 50 and span 20 give about 40..60. With recalc, the window slides back inside the
     * dataBounds x limits, keeping that span.
     */
    public final void setXSpan(double span, boolean recalc) {
        double center = this.viewport.xMin + ((this.viewport.xMax - this.viewport.xMin) / 2.0d);
        double newSpan = span * 1.000000001d;
        this.viewport.xMin = center - (newSpan / 2.0d);
        this.viewport.xMax = center + (newSpan / 2.0d);
        if (recalc) {
            if (this.viewport.xMax > this.dataBounds.xMax) {
                this.viewport.xMax = this.dataBounds.xMax;
                this.viewport.xMin = this.dataBounds.xMax - newSpan;
            }
            if (this.viewport.xMin < this.dataBounds.xMin) {
                this.viewport.xMin = this.dataBounds.xMin;
                this.viewport.xMax = this.dataBounds.xMin + newSpan;
            }
        }
        this.chartView.notifyListeners(6);
    }

    /**
     * Same float rounding as setXMin and setXMax, without clamping or notifying.
     */
    public final void setXBounds(double newXMin, double newXMax) {
        this.viewport.xMin = (float) newXMin;
        this.viewport.xMax = (float) newXMax;
    }

    /**
     * Only fixedRange follows the argument; panning, scrolling and FIX mode are set on every call,
     * and FIX stops updateDataBounds from resetting the viewport x.
     */
    public final void enableFixedMode(boolean enable) {
        this.fixedRange = enable;
        this.panEnabled = true;
        this.scrollEnabled = true;
        this.rangeMode = CalibrationState.FIX;
    }

    /**
     * With verticalMode true, the copied limits are held at yMax <= -0.001 and yMin >= 0.001; with
     * false, dataBounds y is copied as is. Equal limits are pulled one unit apart, so 5 and 5
     * become yMin 6 and yMax 4.
     */
    public final void resetYBounds(boolean verticalMode) {
        if (this.dataBounds.yMax > 0.0d && verticalMode) {
            this.viewport.yMax = -0.001f;
        } else {
            this.viewport.yMax = this.dataBounds.yMax;
        }
        if (this.dataBounds.yMin < 0.0d && verticalMode) {
            this.viewport.yMin = 0.001f;
        } else {
            this.viewport.yMin = this.dataBounds.yMin;
        }
        if (this.viewport.yMin == this.viewport.yMax) {
            AxisRange axisRange = this.viewport;
            axisRange.yMin += 1.0f;
            AxisRange axisRange2 = this.viewport;
            axisRange2.yMax -= 1.0f;
        }
    }
}
