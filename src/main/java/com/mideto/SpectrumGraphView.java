/*
 * Draws one channel's samples as a line graph on a ScopeView. It can add peak-hold dots that fall
 * back toward the data over time, a dot at every sample, and labels for the five highest local
 * maxima. drawMarker does all drawing on layer 1: it limits the sample range to the visible x
 * span, fills a reusable float buffer with line segments, updates the peak list during the same
 * scan, and then draws. The falling dots and the easing labels move a little each frame and post
 * another invalidate until they settle. onTouch lets a drag near the right edge move offsetY in
 * steps of a tenth of a range, and event 11 makes applyColors reload the paints.
 */
package com.mideto;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.SparseArray;
import android.view.MotionEvent;

import java.util.Arrays;

public class SpectrumGraphView extends WaveformSeries implements ScopeUpdateCallback {

    /**
     * Peak-hold state per sample. values holds the held level, times the moment it was last
     * raised, and levels the x,y screen pairs that are drawn. Width 0 disables it and width 1 lets
     * held levels fall; height is the sample count the arrays were sized for.
     */
    public final WaveBuffer peakFallState;
    public final Paint markerPaint;
    public final Paint labelPaint;
    /**
     * Peak-label state. coefficientsA is a three-sample sliding window and coefficientsB the five
     * highest local maxima in descending level. valuesA and valuesB are the eased label frequency
     * and level for each peak. writeIndex and count serve as loop counters, and ready asks for
     * another frame.
     */
    public final BufferState peakTracker;
    public final TraceOptions traceOptions = new TraceOptions();
    {
        // Sample dots start off; when enabled, they are gathered only at a stride of 1.
        this.traceOptions.enabled = false;
    }
    /**
     * True while a drag that began on the offset marker is in progress.
     */
    public boolean trackingOffset;

    public double startFrequency;
    public double stopFrequency;
    public int firstSampleIndex;
    public int lastSampleIndex;
    /**
     * Samples skipped per drawn point; above 1 when there are more samples than pixels.
     */
    public int sampleStride;
    public float sampleScreenX;
    public float sampleScreenY;
    public double sampleLevel;
    public double sampleTime;
    /**
     * The last emitted screen point; (0, 0) means no point has been placed yet this frame.
     */
    public double prevScreenX;
    public double prevScreenY;
    public int fastPointCount;
    public int lineBufferCount;
    /**
     * Room for 4500 x,y dots. Each lineBuffers row holds 4500 segments of four floats, and
     * drawMarker fills only row 0.
     */
    public final float[] fastPoints = new float[9000];
    public final float[][] lineBuffers = new float[10][18000];

    /**
     * A value of 1 turns on the five-peak labels; valueAt(102) reports it.
     */
    public int peakHoldMode = 0;
    public int sampleIndex;

    public SpectrumGraphView(ScopeView view, int channelIndex) {
        super(channelIndex);
        this.color = DisplaySettings.getChannelColor(channelIndex);
        this.linePaint = DrawUtils.makePaint(DisplaySettings.getChannelColor(channelIndex), Paint.Style.FILL_AND_STROKE, 1.0f, 255);
        this.markerPaint = DrawUtils.makePaint(DisplaySettings.getChannelColor(channelIndex), Paint.Style.STROKE, (DrawUtils.dpToPx(2.0f) + DisplaySettings.getSetting(14)), 255);
        this.markerPaint.setStrokeCap(Paint.Cap.ROUND);
        this.labelPaint = DrawUtils.makePaint(Color.BLACK, Paint.Style.FILL, 30.0f, 255);
        this.labelPaint.setTextSize(28.0f);
        new Path();

        // Peak slots start at (0, 0) and eased values at 0. Each frame, drawMarker resets the slot
        // levels to the lowest double before searching.
        BufferState tracker = new BufferState();
        tracker.ready = false;
        tracker.coefficientsA = new Band[3];
        tracker.coefficientsB = new Band[5];
        tracker.valuesA = new double[5];
        tracker.valuesB = new double[5];
        for (tracker.writeIndex = 0; tracker.writeIndex < 3; tracker.writeIndex++) {
            tracker.coefficientsA[tracker.writeIndex] = new Band(0.0, 0.0);
        }
        for (tracker.writeIndex = 0; tracker.writeIndex < 5; tracker.writeIndex++) {
            tracker.coefficientsB[tracker.writeIndex] = new Band(0.0, 0.0);
        }
        for (tracker.writeIndex = 0; tracker.writeIndex < 5; tracker.writeIndex++) {
            tracker.valuesA[tracker.writeIndex] = 0.0;
            tracker.valuesB[tracker.writeIndex] = 0.0;
        }
        this.peakTracker = tracker;

        // Sized for one sample with width 0, so nothing is drawn until width is set. The first
        // draw with a nonzero width reallocates the arrays for the real sample count. Held values
        // start at the lowest float, so any sample raises them.
        WaveBuffer fallState = new WaveBuffer();
        fallState.visible = false;
        fallState.width = 0;
        Paint fallPaint = new Paint(this.linePaint);
        fallState.paint = fallPaint;
        fallPaint.setStrokeWidth(DrawUtils.dpToPx(2.0f));
        fallPaint.setStrokeCap(Paint.Cap.ROUND);
        fallPaint.setAntiAlias(true);
        fallState.values = new float[1];
        Arrays.fill(fallState.values, -3.4028235E38F);
        fallState.levels = new float[2];
        fallState.times = new long[1];
        fallState.height = 1;
        this.peakFallState = fallState;

        new Path();
        view.addSeries(this);
        this.applyColors();
    }

    /** Redraws the views showing this series after its title changed. */
    public final void refreshTitle() {
        for (Object view : listeners) ((ScopeView) view).postInvalidate();
    }

    /**
     * Runs from the constructor and on event 11. Line width comes from display setting 14, and the
     * marker is 2 dp wider. Anti-aliasing is on only for quality levels 1 and 3. Setting width to
     * 0 turns peak-hold drawing off on every call.
     */
    public final void applyColors() {
        if (DisplaySettings.getInstance().whiteBackground) {
            this.labelPaint.setColor(Color.WHITE);
        } else {
            this.labelPaint.setColor(Color.rgb(15, 15, 15));
        }
        this.linePaint.setColor(color);
        this.markerPaint.setColor(color);
        this.linePaint.setStrokeWidth(DisplaySettings.getSetting(14));
        this.markerPaint.setStrokeWidth(DrawUtils.dpToPx(2.0f) + DisplaySettings.getSetting(14));
        int gfxQuality = PrefsStore.getInt2("setGFXQuality", 0);
        this.linePaint.setAntiAlias(gfxQuality == 1 || gfxQuality == 3);
        WaveBuffer buff = this.peakFallState;
        Paint paint = this.linePaint;
        buff.paint.setColor(paint.getColor());
        buff.width = 0;
    }

    /**
     * Always reports zero.
     */
    @Override
    public final double getPeak() {
        return 0.0;
    }

    /**
     * Does anything only on layer 1, and only for an enabled, non-empty series.
     */
    @Override
    public final void drawMarker(ChartView view, Canvas canvas, int layerIndex) {
        if (this.enabled && !this.isEmpty() && layerIndex == 1) {
            ScopeView scopeView = (ScopeView) view;
            this.stopFrequency = scopeView.touchController.viewport.xMax;
            this.startFrequency = scopeView.touchController.getMinX(false);
            double rangeMin = scopeView.touchController.viewport.yMin;
            double rangeMax = scopeView.touchController.viewport.yMax;
            view.valueToY(0.0);
            this.sampleStride = 1;
            // Width of one sample step in pixels; 0.3 px, for example, gives a stride of (int)(1 /
            // 0.3) = 3.
            float stepWidth = view.timeToWidth(this.stepX);
            if (stepWidth < 1.0F) {
                // skip samples that would land on the same pixel
                this.sampleStride = (int) (1.0F / stepWidth);
            }

            // One sample of margin before the visible start and two after the end keep the edge
            // segments. The range is then clamped to 0..count and kept at least one sample long.
            this.firstSampleIndex = this.indexOf(this.startFrequency) - 1;
            this.lastSampleIndex = this.indexOf(this.stopFrequency) + 2;
            if (this.firstSampleIndex < 0) {
                this.firstSampleIndex = 0;
            }

            if (this.lastSampleIndex <= this.firstSampleIndex) {
                this.lastSampleIndex = this.firstSampleIndex + 1;
            }

            if (this.lastSampleIndex > this.count) {
                this.lastSampleIndex = this.count;
            }

            // The peak search restarts each frame, with every slot and window level set to the
            // lowest double. Eased label values out of range (frequency below 0 or above 1E10,
            // level beyond ±99) are reset to 0 so easing starts over.
            if (this.peakHoldMode == 1) {
                BufferState tracker = this.peakTracker;
                double[] peakLevels = tracker.valuesB;
                tracker.ready = false;
                for (tracker.writeIndex = 0; tracker.writeIndex < 5; tracker.writeIndex++) {
                    tracker.coefficientsB[tracker.writeIndex].y = -1.7976931348623157E308;
                }
                for (tracker.writeIndex = 0; tracker.writeIndex < 3; tracker.writeIndex++) {
                    tracker.coefficientsA[tracker.writeIndex].y = -1.7976931348623157E308;
                }
                for (tracker.writeIndex = 0; tracker.writeIndex < 5; tracker.writeIndex++) {
                    double[] peakFrequencies = tracker.valuesA;
                    double frequency = peakFrequencies[tracker.writeIndex];
                    if (frequency < 0.0 || frequency > 1E10) {
                        peakFrequencies[tracker.writeIndex] = 0.0;
                    }
                    if (Math.abs(peakLevels[tracker.writeIndex]) > 99.0) {
                        peakLevels[tracker.writeIndex] = 0.0;
                    }
                }
            }

            // Zeroed so the first sample starts a new polyline.
            this.prevScreenY = 0.0;
            this.prevScreenX = 0.0;
            this.fastPointCount = 0;
            this.lineBufferCount = 0;

            // Stops at the end of the range, when fewer than four line-buffer slots remain, or
            // when the dot buffer is full.
            for (this.sampleIndex = this.firstSampleIndex; this.sampleIndex < this.lastSampleIndex && this.lineBufferCount < this.lineBuffers[0].length - 4 && this.fastPointCount < this.fastPoints.length; this.sampleIndex += this.sampleStride) {
                // Sample x is index·stepX + originX and level is data·scaleY + offsetY, so offsetY
                // shifts the whole trace vertically.
                this.sampleTime = this.sampleIndex * this.stepX + this.originX;
                this.sampleLevel = this.data[this.sampleIndex] * this.scaleY + this.offsetY;
                this.sampleScreenX = view.timeToX(this.sampleTime);
                this.sampleScreenY = view.valueToY(this.sampleLevel);

                // The first sample only seeds the previous point; it draws nothing and is not
                // offered to the peak search.
                if (this.prevScreenX == 0.0 && this.prevScreenY == 0.0) {
                    this.prevScreenY = this.sampleScreenY;
                    this.prevScreenX = this.sampleScreenX;
                } else {
                    if (this.peakHoldMode == 1) {
                        BufferState tracker = this.peakTracker;
                        double timeValue = this.sampleTime;
                        double levelValue = this.sampleLevel;
                        Band[] peaks = tracker.coefficientsB;
                        Band[] recent = tracker.coefficientsA;
                        // Shifts the window and tests its middle sample; being strictly higher
                        // than both neighbours makes it a local maximum.
                        recent[0].set(recent[1].x, recent[1].y);
                        recent[1].set(recent[2].x, recent[2].y);
                        recent[2].set(timeValue, levelValue);
                        double middleLevel = recent[1].y;
                        if (middleLevel > recent[0].y && middleLevel > recent[2].y) {
                            // insert the local maximum into the sorted list of the highest peaks
                            for (tracker.writeIndex = 0; tracker.writeIndex < 5; tracker.writeIndex++) {
                                if (recent[1].y > peaks[tracker.writeIndex].y) {
                                    // Moves slots writeIndex..3 down one and drops slot 4. With
                                    // levels 10, 8, 5, 3, 1, a new maximum of 6 lands in slot 2,
                                    // giving 10, 8, 6, 5, 3.
                                    for (tracker.count = 3; tracker.count >= tracker.writeIndex; tracker.count--) {
                                        Band next = peaks[tracker.count + 1];
                                        Band current = peaks[tracker.count];
                                        next.set(current.x, current.y);
                                    }
                                    peaks[tracker.writeIndex].set(recent[1].x, recent[1].y);
                                    break;
                                }
                            }
                        }
                    }

                    float prevX = (float) this.prevScreenX;
                    float prevY = (float) this.prevScreenY;
                    float screenX = this.sampleScreenX;
                    float screenY = this.sampleScreenY;
                    // A point on the same screen position as the previous one is skipped, so the
                    // buffers hold only visible changes.
                    if (prevX != screenX || prevY != screenY) {
                        // The bound check leaves room for both coordinates of the dot.
                        if (this.traceOptions.enabled && this.sampleStride == 1) {
                            int pointCount = this.fastPointCount;
                            float[] points = this.fastPoints;
                            if (pointCount < points.length - 1) {
                                points[pointCount] = screenX;
                                points[pointCount + 1] = screenY;
                                this.fastPointCount = pointCount + 2;
                            }
                        }

                        // Each segment stores the previous and current x,y, so the count grows by
                        // four per segment.
                        float[] lines = this.lineBuffers[0];
                        int lineCount = this.lineBufferCount;
                        lines[lineCount] = prevX;
                        lines[lineCount + 1] = prevY;
                        lines[lineCount + 2] = screenX;
                        lines[lineCount + 3] = screenY;
                        this.lineBufferCount = lineCount + 4;
                        this.prevScreenY = screenY;
                        this.prevScreenX = screenX;
                    }
                }
            }

            // If no segment was produced, nothing is drawn, dots and labels included.
            if (this.lineBufferCount < 1) {
                return;
            }

            canvas.save();
            canvas.clipRect(view.bounds);
            canvas.drawLines(this.lineBuffers[0], 0, this.lineBufferCount, this.linePaint);
            WaveBuffer buff = this.peakFallState;
            if (buff.width != 0) {
                int sampleCount = this.count;
                // Reallocates when the sample count changed, refilling held levels with the lowest
                // float.
                if (buff.height != sampleCount) {
                    buff.values = new float[sampleCount];
                    Arrays.fill(buff.values, -3.4028235E38F);
                    buff.levels = new float[sampleCount * 2];
                    buff.times = new long[sampleCount];
                    buff.height = sampleCount;
                }

                buff.visible = false;
                buff.startTime = System.currentTimeMillis();
                for (buff.cursor = 0; buff.cursor < buff.height; buff.cursor++) {
                    int index = buff.cursor;
                    float[] values = buff.values;
                    float held = values[index];
                    float[] samples = this.data;
                    float current = samples[index];
                    if (held != current) {
                        // A higher sample raises the held level but stamps the time only in width
                        // mode 1. A held level falls only if it has a time stamp, so with any
                        // other width it never falls.
                        if (current > held) {
                            if (buff.width == 1) {
                                buff.times[index] = buff.startTime;
                            }
                            values[index] = current;
                        } else {
                            long holdTime = buff.times[index];
                            if (holdTime > 0L) {
                                // let the held peak fall with gravity since it was set
                                long elapsed = buff.startTime - holdTime;
                                // Each frame subtracts 0.5·9.8·(elapsed ms / 1000)² from the held
                                // level, 4.9 after 1000 ms for example, and never goes below the
                                // current sample.
                                float fallen = values[index] = held - elapsed * elapsed * 0.5F * 9.8F / 1E06F;
                                float floor = samples[index];
                                if (fallen < floor) {
                                    values[index] = floor;
                                }
                            }
                        }
                        // Any difference from the data sets visible, which requests another frame
                        // further down.
                        buff.visible = true;
                    }

                    // The dot's screen pair is stored at index·2 for drawPoints.
                    buff.levels[index * 2] = view.timeToX(this.stepX * index);
                    buff.levels[index * 2 + 1] = view.valueToY(buff.values[index]);
                }

                canvas.drawPoints(buff.levels, buff.paint);
            }

            if (this.traceOptions.enabled) {
                canvas.drawPoints(this.fastPoints, 0, this.fastPointCount, this.markerPaint);
            }

            if (this.peakHoldMode == 1) {
                BufferState tracker = this.peakTracker;
                Paint textPaint = view.textPaint;
                textPaint.setTextAlign(Paint.Align.CENTER);

                // Moves each label a tenth of the way toward its peak; a shown 1000 with a peak at
                // 2000 becomes 1100. Sets ready while either coordinate is still more than 1 away.
                for (tracker.writeIndex = 0; tracker.writeIndex < tracker.coefficientsB.length; tracker.writeIndex++) {
                    int index = tracker.writeIndex;
                    double[] shownFrequencies = tracker.valuesA;
                    double shownFrequency = shownFrequencies[index];
                    Band peak = tracker.coefficientsB[index];
                    double peakX = peak.x;
                    // move the label a tenth of the way towards the peak each frame
                    shownFrequencies[index] = (peakX - shownFrequency) / 10.0 + shownFrequency;
                    double[] shownLevels = tracker.valuesB;
                    double shownLevel = shownLevels[index];
                    shownLevels[index] = (peak.y - shownLevel) / 10.0 + shownLevel;
                    if (!(Math.abs(peakX - shownFrequencies[index]) > 1.0)) {
                        if (Math.abs(tracker.coefficientsB[index].y - tracker.valuesB[index]) > 1.0) {
                            tracker.ready = true;
                        }
                    } else {
                        tracker.ready = true;
                    }

                    // Labels whose anchor falls below bottomPad are skipped. The rest are kept
                    // between leftPad + 5 and rightPad - 130.
                    tracker.scale = view.timeToX(tracker.valuesA[index]);
                    tracker.offset = view.valueToY(tracker.valuesB[index]) - view.textHeight;
                    if (!(tracker.offset > view.bottomPad)) {
                        if (tracker.scale > view.rightPad - 130.0F) {
                            tracker.scale = view.rightPad - 130.0F;
                        }

                        if (tracker.scale < view.leftPad + 5.0F) {
                            tracker.scale = view.leftPad + 5.0F;
                        }

                        // 8321 is U+2081, the subscript digit one
                        canvas.drawText("F" + (char) (index + 8321) + ": " + NumberFormat2.formatWithUnit(tracker.valuesA[index], 2),
                                tracker.scale, tracker.offset - 45.0F, textPaint);
                        // The level text sits 15 px above the anchor, under the frequency text,
                        // and the circle marks the exact peak rather than the eased position.
                        canvas.drawText(String.format("(%.2fdB)", Double.valueOf(tracker.valuesB[index])),
                                tracker.scale, tracker.offset - 15.0F, textPaint);
                        canvas.drawCircle(view.timeToX(tracker.coefficientsB[index].x),
                                view.valueToY(tracker.coefficientsB[index].y),
                                DrawUtils.dpToPx(2.0F), textPaint);
                    }
                }
            }

            // These repaint requests keep the falling dots and easing labels moving until they
            // settle.
            canvas.restore();
            if (this.peakFallState.visible) {
                view.postInvalidate();
            }

            if (this.peakHoldMode == 1 && this.peakTracker.ready) {
                view.postInvalidate();
            }
        }
    }

    /**
     * Draws nothing; the labels are drawn in drawMarker.
     */
    @Override
    public final void drawLabels(Canvas canvas) {
    }

    /**
     * Fixed string, whatever the data.
     */
    @Override
    public final String getUnits() {
        return "SA-1 [ABC DEF. +12.34.GH]";
    }

    /**
     * Event 11 reloads paints; all other events are ignored.
     */
    @Override
    public final void onEvent(ChartView view, int eventType) {
        if (eventType == 11) {
            this.applyColors();
        }
    }

    /**
     * Action codes follow MotionEvent: 0 and 5 are down, 1, 3 and 6 end a touch, and 2 is move.
     * Returns true only when a drag ends.
     */
    @Override
    public final boolean onTouch(ScopeView view, MotionEvent event, SparseArray pointers) {
        if (this.enabled) {
            int pointerId = event.getPointerId(event.getActionIndex());
            int action = event.getActionMasked();
            switch (action) {
                case 0:
                case 5:
                    break;
                case 1:
                case 3:
                case 6:
                    // A drag ends only once no pointers remain, and then listeners get event 2.
                    if (this.trackingOffset && pointers.size() == 0) {
                        this.trackingOffset = false;
                        view.notifyListeners(2);
                        return true;
                    }
                    return false;
                case 2:
                    // Snaps offsetY to a tenth of the range. A range of 20 gives a step of 2, and
                    // a touch at 7.3 gives round(3.65) = 4, so the offset is 8.
                    if (this.trackingOffset) {
                        double range = view.touchController.getNegativeXRange();
                        double value = view.pixelToValue(((PointF) pointers.get(pointerId)).y);
                        double step = range / 10.0;
                        this.offsetY = step * Math.round(value / step);
                        view.notifyListeners(3);
                    }
                    return false;
                default:
                    return false;
            }

            // start dragging the offset when touching near its marker at the right edge
            PointF point = (PointF) pointers.get(pointerId);
            // The touch must lie past 95 % of rightPad and between 20 % and 90 % of the view
            // height. It must also pass ByteUtils.approxEqualsWithin with 96.0 against the
            // offset's screen y.
            if (!this.trackingOffset && point.x > view.rightPad * 0.95
                    && point.y < view.getHeight() * 0.9
                    && point.y > view.getHeight() * 0.2
                    && ByteUtils.approxEqualsWithin(point.y, view.valueToY(this.offsetY), 96.0)) {
                this.trackingOffset = true;
                double range = view.touchController.getNegativeXRange();
                double value = view.pixelToValue(point.y);
                double step = range / 10.0;
                this.offsetY = step * Math.round(value / step);
                // The offset snaps on touch-down too, with the same tenth-of-range step as a move.
                view.notifyListeners(2);
            }
        }

        return false;
    }

    /**
     * Only id 102 is answered, with peakHoldMode; any other id gives 0.
     */
    @Override
    public final double valueAt(int id) {
        return id != 102 ? 0.0 : this.peakHoldMode;
    }
}
