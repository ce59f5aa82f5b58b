/*
 * Draws one measurement channel's sampled trace on a scope plot and lets the user drag and pinch
 * it. drawMarker runs in three passes: a bottom layer with envelope bands and overlay, a top layer
 * with labels, handle and buttons, and a signal pass that fills fillBuffer, pointBuffer and
 * lineBuffer in plot coordinates. drawLabels later draws the main line from fillBuffer, so the
 * signal pass must run before it in each frame. onTouch enters an editing mode from the left-edge
 * handle, changes the channel's offset, position, gain and zeroLevel through moveHorizontal,
 * moveVertical and pinch ratios, and ends it through the OK button or a timer started when all
 * fingers lift. Layout and theme changes arrive through onEvent from the view the constructor
 * registers with.
 */
package com.mideto;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;

import com.mideto.hscope.App;
import com.mideto.hscope.R;

import java.util.Timer;

/**
 * Keeps nearly all per-frame scratch values in public fields, so what the signal pass of
 * drawMarker writes (screen mapping, buffers, counters) is read afterwards by drawLabels,
 * drawCursorMarker and onTouch, which see whatever the most recent signal pass left.
 */
public class MeasureGraph extends GraphSeries implements ScopeUpdateCallback {

    /**
     * Shades a fading band under the envelope maximum and above the envelope minimum and labels
     * them MAX and MIN. Both envelope values go through value * zeroLevel + position before
     * valueToY, the same mapping the signal pass uses for samples. Returns at once while
     * maxGradient is null, since only setColor builds the gradients.
     */
    public final void drawMaxMinLines(ScopeView state, Canvas canvas) {
        if (maxGradient == null) return;
        labelY = state.valueToY(params.envelopeMax * this.channel.zeroLevel + this.channel.position);
        maxLabelY = state.valueToY(params.envelopeMin * this.channel.zeroLevel + this.channel.position);
        // Band height is about one twentieth of the pixel gap between the two lines: MAX at y 100
        // and MIN at y 300 give a gap of 200 and, after the int cast, a 10 px band.
        gradientStep = (int) ((maxLabelY - labelY) * 0.050000000000000044);

        // The max band starts on the MAX line and reaches gradientStep pixels down; with
        // TOP_BOTTOM orientation its opaque end sits on the line.
        maxGradient.setBounds((int) viewLeft, (int) labelY, (int) (viewLeft + viewWidth), (int) labelY + gradientStep);
        maxGradient.draw(canvas);

        // Centered text relies on paint being set to CENTER alignment in the constructor; MAX sits
        // 6 dp above its line.
        canvas.drawText("MAX", viewLeft + viewWidth / 2f, labelY - DrawUtils.dpToPx(6), paint);
        // The min band mirrors it, ending on the MIN line, with BOTTOM_TOP orientation so the
        // opaque end is again on the line.
        minGradient.setBounds((int) viewLeft, (int) maxLabelY - gradientStep, (int) (viewLeft + viewWidth), (int) maxLabelY);
        minGradient.draw(canvas);
        // MIN goes below its line; adding textHeight to the baseline keeps the glyphs clear of the
        // line.
        canvas.drawText("MIN", viewLeft + viewWidth / 2f, maxLabelY + DrawUtils.dpToPx(6) + state.textHeight, paint);
    }

    /**
     * Shades one period of the measured frequency starting at time zero, vertically between the
     * screen positions of getAverage() and getWidth(), and writes frequency, period and duty cycle
     * under it. params.trend is printed as f= and its reciprocal as the period; a trend of -1
     * draws nothing.
     */
    public final void drawTimeInfo(ScopeView state, Canvas canvas) {
        if (params == null) return;
        if (params.trend == -1) return;

        // For example a trend of 50 gives periodSec 0.02, so the rectangle spans timeToX(0) to
        // timeToX(0.02).
        double periodSec = 1 / params.trend;
        RectF periodRect = new RectF();
        periodRect.left = state.timeToX(0);
        periodRect.right = state.timeToX(periodSec);
        periodRect.top = state.valueToY(getAverage());
        periodRect.bottom = state.valueToY(getWidth());
        // clip to plot bounds
        if (periodRect.right > (viewLeft + viewWidth - 1)) {
            periodRect.right = viewLeft + viewWidth - 1;
        }
        if (periodRect.left < (viewLeft + 1)) {
            periodRect.left = viewLeft + 1;
        }
        // After both edges are pulled one pixel inside the plot, a period lying wholly beyond the
        // left or right edge leaves right at or below left and nothing is drawn.
        if (periodRect.right > periodRect.left) {
            canvas.save();
            canvas.clipRect(state.bounds);
            canvas.drawRect(periodRect, fillPaint);
            state.drawVLine(canvas, periodRect.top, periodRect.bottom, periodRect.left);
            state.drawVLine(canvas, periodRect.top, periodRect.bottom, periodRect.right);

            // Frequency, period and duty cycle label
            this.labelText = "f=" + NumberFormat2.formatWithUnit(params.trend, 2)
                    + ", \u2206t=" + NumberFormat2.formatWithUnit(1 / params.trend, 1);
            // A dutyCycle of -1 is shown as NA.
            if (params.dutyCycle == -1) {
                this.labelText = Helpers.concatTwo(this.labelText, ", D=NA");
            } else {
                // The duty cycle is truncated to one decimal: 37.46 becomes (int) 374.6 = 374,
                // then 37.4%.
                this.labelText = Helpers.newBuilderTexts(this.labelText, ", D=").append((int) (params.dutyCycle * 10.0) / 10f).append("%").toString();
            }
            // Baseline one text line plus two paddings below the rectangle's bottom edge.
            labelY = periodRect.bottom + state.textHeight + state.padding * 2;
            // textPaint belongs to the view and drawValueLabels and the infinity marks realign it
            // too, so alignment is set again before this use.
            state.textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(this.labelText, periodRect.left, labelY, state.textPaint);

            // Vibration velocity derived from acceleration
            if (this.sourceType == 18) {
                // Second line, one more text line and two more paddings further down.
                labelY = periodRect.bottom + state.textHeight * 2 + state.padding * 4;
                // The range is multiplied by standard gravity 9.80665 and by 1000, divided by 2πf,
                // and truncated to two decimals through *100, the int cast and /100f. For range 1
                // and trend 100: 9806.65 / 628.32 = 15.607, times 100 is 1560.7, cut to 1560,
                // shown as 15.6 mm/s.
                canvas.drawText("V=" + (int) (params.range * 9.80665 * 1000.0 * 100.0 / (params.trend * 6.283185307179586)) / 100f + " mm/s", periodRect.left, labelY, state.textPaint);
            }
            canvas.restore();
        }
    }

    /**
     * Draws three guide lines across the plot with text: the minimum at getWidth()'s screen
     * position, the RMS at stdDev mapped through zeroLevel and position, and the maximum at
     * getAverage()'s position, plus power under the RMS label when it is positive. All labels
     * share one x and one alignment chosen from labelAlign.
     */
    public final void drawValueLabels(ScopeView state, Canvas canvas) {
        // Max, min, RMS and power labels
        if (params == null) return;
        // A flat signal, where min equals max, gets no labels at all.
        if (params.min == params.max) return;
        this.labelText = String.format("%.3f", params.min) + this.unitSuffix;
        // RIGHT anchors the text one textHeight inside the right edge, CENTER at the view center,
        // and any other labelAlign value, 0 included, falls back to left alignment one textHeight
        // inside the left edge.
        if (this.labelAlign == Gravity.RIGHT) {
            labelX = state.rightPad - state.textHeight;
            state.textPaint.setTextAlign(Paint.Align.RIGHT);
        } else if (this.labelAlign == Gravity.CENTER) {
            labelX = state.centerX;
            state.textPaint.setTextAlign(Paint.Align.CENTER);
        } else {
            labelX = state.leftPad + state.textHeight;
            state.textPaint.setTextAlign(Paint.Align.LEFT);
        }
        // The min text goes under its line (baseline textHeight + padding below), while the max
        // text later goes above its own line.
        labelY = state.valueToY(getWidth());
        state.drawHLine(canvas, viewLeft, state.rightPad, labelY);
        canvas.drawText(this.labelText, labelX, labelY + state.textHeight + state.padding, state.textPaint);

        labelY = state.valueToY(params.stdDev * this.channel.zeroLevel + this.channel.position);
        state.drawHLine(canvas, viewLeft, state.rightPad, labelY);
        // RMS prints stdDev with two decimals and no unitSuffix, while min and max use three
        // decimals plus unitSuffix.
        this.labelText = "RMS " + String.format("%.2f", params.stdDev);
        canvas.drawText(this.labelText, labelX, labelY + state.textHeight + state.padding, state.textPaint);

        if (params.power > 0) {
            this.labelText = "Power (RMS) " + String.format("%.2f", params.power) + "W";
            // Power is stacked one more text line below the RMS label, at the same x.
            canvas.drawText(this.labelText, labelX, labelY + state.textHeight * 2 + state.padding * 2, state.textPaint);
        }

        this.labelText = String.format("%.3f", params.max) + this.unitSuffix;
        labelY = state.valueToY(getAverage());
        state.drawHLine(canvas, viewLeft, state.rightPad, labelY);
        // A baseline one padding above the max line puts the text just over it.
        canvas.drawText(this.labelText, labelX, labelY - state.padding, state.textPaint);
    }

    /**
     * Sets the channel's time offset to startTimeOffset plus delta, snapped to a tenth of the
     * visible x range, so the trace moves in whole grid divisions. With a 10 ms range the step is
     * 1 ms; a raw 2.4 ms rounds to 2 ms and 2.6 ms to 3 ms. Since delta is measured from the touch
     * anchor, not the previous move, rounding does not build up over repeated calls.
     */
    public final void moveHorizontal(ScopeView state, double delta) {
        double newOffset = this.startTimeOffset + delta;
        double timeDivision = state.touchController.getXRange(false) / 10.0;
        double snappedOffset = timeDivision * Math.round(newOffset / timeDivision);
        // Gain is written back only when positive, so a move never stores a zero or negative gain.
        double timeScale = this.channel.gain;
        if (this.channel != null) {
            this.channel.offset = snappedOffset;
            if (timeScale > 0.0) {
                this.channel.gain = timeScale;
            }
            // Statistics are recomputed from the samples after every move when params exists.
            if (params != null) {
                recalculate();
            }
        }
    }

    /**
     * Moves a trace vertically. For channel 0 the gesture pans the whole view and shifts each
     * enabled MeasureGraph in trace slots 1 to 7 by -delta in position, keeping their zeroLevel;
     * delta is incremental here because startPosition is reset to newY on each call. For other
     * channels delta runs from the touch anchor and is added to startGain, the position saved
     * then, and snapped to a tenth of getNegativeXRange(): with a range of 8 the step is 0.8, and
     * 1.9 becomes round(2.375) = 2 steps, so 1.6.
     */
    public final void moveVertical(ScopeView state, float newY, double delta) {
        if (this.channel.channelIndex == 0) {
            // First channel moves the other enabled graphs along
            if (state.traces.get(1) instanceof MeasureGraph) {
                GraphSeries measureGraph = (MeasureGraph) state.traces.get(1);
                if (measureGraph.enabled) {
                    measureGraph.setBounds(measureGraph.channel.position - delta, measureGraph.channel.zeroLevel);
                }
            }
            if (state.traces.get(2) instanceof MeasureGraph) {
                GraphSeries measureGraph = (MeasureGraph) state.traces.get(2);
                if (measureGraph.enabled) {
                    measureGraph.setBounds(measureGraph.channel.position - delta, measureGraph.channel.zeroLevel);
                }
            }
            if (state.traces.get(3) instanceof MeasureGraph) {
                GraphSeries measureGraph = (MeasureGraph) state.traces.get(3);
                if (measureGraph.enabled) {
                    measureGraph.setBounds(measureGraph.channel.position - delta, measureGraph.channel.zeroLevel);
                }
            }
            if (state.traces.get(4) instanceof MeasureGraph) {
                GraphSeries measureGraph = (MeasureGraph) state.traces.get(4);
                if (measureGraph.enabled) {
                    measureGraph.setBounds(measureGraph.channel.position - delta, measureGraph.channel.zeroLevel);
                }
            }
            if (state.traces.get(5) instanceof MeasureGraph) {
                GraphSeries measureGraph = (MeasureGraph) state.traces.get(5);
                if (measureGraph.enabled) {
                    measureGraph.setBounds(measureGraph.channel.position - delta, measureGraph.channel.zeroLevel);
                }
            }
            if (state.traces.get(6) instanceof MeasureGraph) {
                GraphSeries measureGraph = (MeasureGraph) state.traces.get(6);
                if (measureGraph.enabled) {
                    measureGraph.setBounds(measureGraph.channel.position - delta, measureGraph.channel.zeroLevel);
                }
            }
            if (state.traces.get(7) instanceof MeasureGraph) {
                GraphSeries measureGraph = (MeasureGraph) state.traces.get(7);
                if (measureGraph.enabled) {
                    measureGraph.setBounds(measureGraph.channel.position - delta, measureGraph.channel.zeroLevel);
                }
            }
            // Pan by the pixel distance since the previous call, then store newY so the next call
            // pans only the further movement.
            state.touchController.panY(this.startPosition - newY);
            this.startPosition = newY;
            return;
        }
        double newOffset = this.startGain + delta;
        double amplitudeDivision = state.touchController.getNegativeXRange() / 10.0;
        // setBounds gets the snapped position and the unchanged zeroLevel, so only position moves.
        setBounds(amplitudeDivision * Math.round(newOffset / amplitudeDivision), this.channel.zeroLevel);
    }

    /**
     * Applies colors for a white (y true) or dark background, then reloads stroke width, drawing
     * quality, channel color and font size from Config. It runs from the constructor and on event
     * 11, so changed settings take effect after a theme event.
     */
    public final void applyTheme(boolean y) {

        if (y) {
            labelPaint.setColor(Color.WHITE);
            cursorPaint.setColor(Color.BLACK);
            okButton.setFillColor(Color.WHITE);
            buttonIconPaint.setColor(Color.BLACK);
            buttonPaint.setColor(Color.WHITE);
            settingsButton.strokePaint = buttonIconPaint;
            settingsButton.setGrayscale(true);
        } else {
            labelPaint.setColor(Color.rgb(15,15,15));
            cursorPaint.setColor(Color.GRAY);
            okButton.setFillColor(Color.argb(150, 0, 0, 0));
            buttonPaint.setColor(App.appContext.getResources().getColor(R.color.topMenuAutomotiveBtnBack));
            settingsButton.strokePaint = null;
            settingsButton.setGrayscale(false);
        }

        paint.setStrokeWidth(Config.getSetting(14));
        // Dots are 2 dp wider than the line stroke so they stay visible on top of it.
        pointPaint.setStrokeWidth(Config.getSetting(14) + DrawUtils.dpToPx(2));

        if(this.overlay != null) {
            Config.getSetting(14);
        }

        // graphQuality is copied into drawMode at the start of each signal pass: 2 interpolates, 1
        // draws straight lines, other values draw steps.
        this.graphQuality = Config.getSetting(2);
        int quality = FeatureFlags2.getInt2("setGFXQuality", 0);
        // Anti-aliasing is on only for flag values 1 and 3; any other value, the default 0
        // included, turns it off.
        paint.setAntiAlias(quality == 1 || quality == 3);

        // setColor returns early when the color is unchanged, so repeated theme events do not
        // rebuild the gradients.
        setColor(Config.getChannelColor(this.channelIndex));
        // Adjust text size to configuration
        int fontSize = Config.getSetting(13);
        // Value text is 80% of the configured font size: a setting of 20 gives 16.
        paint.setTextSize((float) (fontSize * 0.8));
        labelPaint.setTextSize(fontSize);
    }

    /**
     * Builds paints, buttons and buffers, lays out the buttons, applies the current theme and then
     * registers with the view. Order matters: okButton must exist before applyTheme, which calls
     * setColor and so sets okButton's paints, and both buttons must exist before updateLayout
     * places them.
     */
    public MeasureGraph(ScopeView state, int channelIndex) {
        this.channelIndex = channelIndex;
        host = state;
        new RectF();

        paint = DrawUtils.makeViewTextPaint(state, Color.WHITE, "bender_light.ttf", Config.getSetting(13), 255);
        paint.setTextAlign(Paint.Align.CENTER);
        linePaint = DrawUtils.makePaint(Color.WHITE, Paint.Style.STROKE, DrawUtils.dpToPx(1), 30);
        pointPaint = DrawUtils.makePaint(Color.WHITE, Paint.Style.FILL, Config.getSetting(14) + DrawUtils.dpToPx(1), 255);
        pointPaint.setStrokeCap(Paint.Cap.ROUND);
        Paint phasePaint = DrawUtils.makePaint(Color.RED, Paint.Style.STROKE, 1, 255);
        phasePaint.setPathEffect(new DashPathEffect(new float[]{6, 12}, 0f));
        // The fill and line alphas given here are replaced by setColor, which sets 20 for fill and
        // 50 for lines.
        fillPaint = DrawUtils.makePaint(Color.WHITE, Paint.Style.FILL, 5, 50);
        cursorPaint = DrawUtils.makePaint(Color.GRAY, Paint.Style.FILL, 2, 150);
        labelPaint = DrawUtils.makePaint(Color.BLACK, Paint.Style.FILL, 30, 255);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        new Path();
        cursorPath = new Path();
        new Path();
        unitSuffix = "";
        buttonPaint = DrawUtils.makePaint(Color.WHITE, Paint.Style.FILL, 1, 255);
        buttonIconPaint = DrawUtils.makePaint(Color.WHITE, Paint.Style.FILL, 1, 255);
        // The settings button starts inactive; a tap on it in onTouch deactivates it again.
        settingsButton = new TimeoutControl(R.drawable.btn_settings_2);
        settingsButton.setPaints(buttonIconPaint, buttonPaint, null);
        settingsButton.cornerRadius = DrawUtils.dpToPx(3);
        settingsButton.setActive(false);
        settingsButton.listener = new ChartActionListener(state, 0);
        handle = new SliderConfig(state, 100f, 48);
        handle.listener = new ErrorUtils();

        int fontSize2 = Config.getSetting(13);
        paint.setTextSize((float) (fontSize2 * 0.8));
        labelPaint.setTextSize(fontSize2);

        // Fixed sizes bound one signal pass: lineBuffer holds 9000 stems of 4 floats, pointBuffer
        // 4500 x,y dots and fillBuffer 4500 segments of 4 floats; the loop stops adding once a
        // buffer is full.
        lineBuffer = new float[36000];
        pointBuffer = new float[9000];
        fillBuffer = new float[18000];
        arrowPath = new Path();

        // The overlay is created here, so advanceState creates one only if it has been set to null
        // since.
        overlay = new StatsOverlayRenderer();
        okButton = new ShapeView("OK");
        updateLayout(state);
        applyTheme(Config.getInstance().whiteBackground);
        // Registered last, after every field is set, so an event reaching onEvent finds the object
        // fully built.
        state.addListener(this);
    }


    // pass 1: bottom layer, pass 2: top layer, otherwise the signal itself
    @Override
    public final void drawMarker(ChartView layoutProvider, Canvas canvas, int pass) {
        // Every pass draws nothing for a disabled or empty trace. The signal pass only gathers the
        // main line into fillBuffer and sets showFill; drawLabels draws it later.
        if (!this.enabled) return;
        if (this.isEmpty()) return;
        if (pass == 1) {
            // Draw bottom layer
            canvas.save();
            canvas.clipRect(layoutProvider.bounds);
            // Envelope bands appear only when showFill is set, that is when the last signal pass
            // produced at least one segment.
            if (this.params.hasEnvelope) {
                if (this.showFill)
                    drawMaxMinLines((ScopeView) layoutProvider, canvas);
            }
            // buttonState 2 shows the stats overlay in both layer passes; the pass number is
            // passed along.
            if (this.buttonState == 2)
                overlay.drawStats(canvas, (ScopeView) layoutProvider, this, pass);
            canvas.restore();
        } else if (pass == 2) {
            // Draw top layer
            canvas.save();
            canvas.clipRect(layoutProvider.bounds);
            // buttonState 1 shows the period rectangle and value labels on the top layer.
            if (this.buttonState == 1) {
                drawTimeInfo((ScopeView) layoutProvider, canvas);
                drawValueLabels((ScopeView) layoutProvider, canvas);
            }
            if (this.buttonState == 2)
                overlay.drawStats(canvas, (ScopeView) layoutProvider, this, pass);
            canvas.restore();
            // The handle and the OK button are drawn after restore, so the plot clip does not
            // limit them.
            if (this.verticalDragEnabled) {
                drawCursorMarker((ScopeView) layoutProvider, canvas);
            }
            drawOkButton(canvas);
            settingsButton.draw(canvas);
        } else {
            // Draw signal graph
            showFill = false;
            ScopeView state = (ScopeView) layoutProvider;

            double minTime = state.touchController.viewport.xMin;
            startTime = state.touchController.getMinX(false);
            // maxValueY takes the viewport's yMin and minValueY its yMax; toScreenY maps minValueY
            // to heightScale.
            maxValueY = state.touchController.viewport.yMin;
            minValueY = state.touchController.viewport.yMax;

            // yBottom and yTop use toScreenY with the scaleY stored by the previous signal pass,
            // since scaleY is refreshed only further down.
            yBottom = toScreenY(this.getAverage());
            yTop = toScreenY(this.getWidth());

            if (this.cursorsEnabled) {
                // If offscreen, draw arrow
                if (this.getWidth() > maxValueY) {
                    arrowPath.reset();
                    arrowPath.moveTo(0, 0);
                    arrowPath.lineTo(layoutProvider.textHeight, layoutProvider.textHeight);
                    arrowPath.lineTo(-layoutProvider.textHeight, layoutProvider.textHeight);
                    arrowPath.lineTo(0, 0);
                    arrowPath.offset(layoutProvider.leftPad + 100 + channelIndex * 50, layoutProvider.topPad);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawPath(arrowPath, paint);
                    if (this.verticalDragEnabled) {
                        drawCursorMarker(state, canvas);
                    }
                    drawOkButton(canvas);
                    return;
                } else if (this.getAverage() < minValueY) {
                    arrowPath.reset();
                    arrowPath.moveTo(0, 0);
                    arrowPath.lineTo(layoutProvider.textHeight, -layoutProvider.textHeight);
                    arrowPath.lineTo(-layoutProvider.textHeight, -layoutProvider.textHeight);
                    arrowPath.lineTo(0, 0);
                    arrowPath.offset(layoutProvider.leftPad + 100 + channelIndex * 50, layoutProvider.bottomPad);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawPath(arrowPath, paint);
                    return;
                }
            }

            // Visible value and time spans, used by toScreenY and by the x mapping in the loop.
            scaleY = state.touchController.getNegativeXRange();
            scaleX = state.touchController.getXRange(false);
            // Screen y of the channel position, the lower end of each stem.
            baseY = layoutProvider.valueToY(this.channel.position);

            // Screen pixels covered by one sample
            pixelsPerStep = layoutProvider.timeToWidth(this.sampleStep);
            // Number of original points combined into one drawn point
            int pointsPerPx = 1;
            // With samples closer than one pixel, pointsPerPx is how many samples share a pixel:
            // 0.1 px per step gives 10. At one pixel or more it stays 1 and every sample is
            // visited.
            if (pixelsPerStep < 1) pointsPerPx = (int) (1 / pixelsPerStep);
            // Dense data goes to drawDownsampled when more than 2 samples share a pixel and
            // pointsPerPx reaches 3/16 of blockSize. For blockSize 64 the integer thresholds are
            // 12, 24 and 48, so pointsPerPx 30 passes 3 as the second argument.
            if (pointsPerPx > 2   &&   pointsPerPx >= params.blockSize * 3 / 16) {
                if(params.hasEnvelope) {
                    drawMaxMinLines(state, canvas);
                }
                if(pointsPerPx >= params.blockSize * 3 / 4) {
                    drawDownsampled(layoutProvider, canvas, pointsPerPx, 1, true);
                } else if(pointsPerPx >= params.blockSize * 3 / 8) {
                    drawDownsampled(layoutProvider, canvas, pointsPerPx, 3, true);
                } else if(pointsPerPx >= params.blockSize * 3 / 16) {
                    drawDownsampled(layoutProvider, canvas, pointsPerPx, 6, true);
                }
                // This path returns before the clipped section below, so it draws the labels,
                // overlay, handle and OK button itself.
                if(this.buttonState == 1) {
                    canvas.save();
                    canvas.clipRect(layoutProvider.bounds);
                    drawTimeInfo(state, canvas);
                    drawValueLabels(state, canvas);
                    canvas.restore();
                } else if(this.buttonState == 2) {
                    overlay.drawStats(canvas, state, this, pass);
                }
                if(this.verticalDragEnabled) {
                    drawCursorMarker(state, canvas);
                }
                drawOkButton(canvas);
                return;
            }
            // Samples far enough apart for stems and step drawing
            showPoints = pixelsPerStep > 10;

            // Find nearest index on the left
            firstIndex = indexOf((startTime + channel.offset) * channel.gain);

            // Try starting from zero if start not found
            if (firstIndex < 0) firstIndex = 0;
            // firstIndex comes from indexOf of the viewport start converted by the channel offset
            // and gain; a negative result restarts at sample 0. sampleLimit keeps the loop inside
            // both the values array and size.
            sampleLimit = Math.min(values.length, size);

            canvas.save();
            canvas.clipRect(layoutProvider.bounds);

            if (this.buttonState == 2)
                overlay.drawStats(canvas, state, this, pass);

            // Per-pass state: cursorXDataB and cursorXDataA hold the previous point's x and y,
            // gradientStep serves as the write index into lineBuffer, linePointCount into
            // pointBuffer and index into fillBuffer.
            cursorXDataA = 0;
            cursorXDataB = 0;
            sampleIndex = 0;
            gradientStep = 0;
            linePointCount = 0;
            // Prepare arrays for fill and label drawing functions
            index = 0;
            // Any graphQuality other than 1 or 2 reaches the step branch, including values the two
            // fallbacks below leave untouched.
            drawMode = graphQuality;
            // Interpolated and step drawing only when samples are far apart, plain lines otherwise
            if (drawMode == 2 && !showPoints) drawMode = 1;
            if (drawMode == 0 && !showPoints) drawMode = 1;

            // Draw in plot coordinates
            canvas.translate(viewLeft, viewTop);

            // Start from the found index on the left and move towards the right
            for (sampleIndex = firstIndex; sampleIndex < sampleLimit && index < this.fillBuffer.length - 32   &&   this.linePointCount < this.pointBuffer.length;
                 sampleIndex += pointsPerPx) {
                // X value in the channel's time unit
                this.sampleX = sampleIndex * this.sampleStep * this.channel.gain + this.startOffset - this.channel.offset;
                // Infinite samples are clamped to ±9999 units of zeroLevel from position, which
                // keeps the screen y finite so segments can still be built.
                float pointValue = values[sampleIndex];
                if (pointValue == Float.POSITIVE_INFINITY) {
                    sampleValue = this.channel.position + 9999 * this.channel.zeroLevel;
                } else if (pointValue == Float.NEGATIVE_INFINITY) {
                    sampleValue = this.channel.position + -9999 * this.channel.zeroLevel;
                } else {
                    // Y value scaled by the channel's scale and offset
                    sampleValue = this.channel.position + pointValue * this.channel.zeroLevel;
                }

                // pointX = size * (point.x-min_x) / w + 0.
                this.pointX = (float) (host.widthScale * (this.sampleX - startTime) / scaleX + 0);
                // Screen x follows pointX = widthScale * (sampleX - startTime) / scaleX: with
                // widthScale 1000 and scaleX 10, a sample 2.5 after startTime lands at x 250.
                this.pointY = toScreenY(sampleValue);
                // Segments start only from a remembered point: the first sample and any sample
                // left of x 0 just store their position, so the first stored segment begins at the
                // last point left of the edge.
                if (!(this.pointX < 0) && sampleIndex != firstIndex) {
                    prevPointX = (float) cursorXDataB;
                    prevPointY = (float) cursorXDataA;
                    // A point on the same pixel as the previous one adds nothing, which avoids
                    // zero-length segments when several samples fall on one pixel.
                    if( prevPointX != this.pointX  ||  prevPointY != this.pointY) {

                        // Dots are gathered only when every sample is visited (pointsPerPx 1); the
                        // inner bound leaves room for both x and y.
                        if(this.showLines && pointsPerPx == 1) {
                            // Collect the point for dot drawing
                            if(linePointCount < this.pointBuffer.length - 1) {
                                this.pointBuffer[linePointCount] = this.pointX;
                                linePointCount++;
                                this.pointBuffer[linePointCount] = this.pointY;
                                linePointCount++;
                                // Stems to baseY are added only above 10 px per sample and skipped
                                // when sampleValue, position included, is exactly 0.
                                if(this.showPoints && sampleValue != 0) {
                                    // Stem down to the zero level
                                    this.lineBuffer[gradientStep] = this.pointX;
                                    gradientStep++;
                                    this.lineBuffer[gradientStep] = this.pointY;
                                    gradientStep++;
                                    this.lineBuffer[gradientStep] = this.pointX;
                                    gradientStep++;
                                    this.lineBuffer[gradientStep] = baseY;
                                    gradientStep++;
                                }
                            }
                        }

                        if (drawMode == 2) {
                            // Interpolate roughly every 10 pixels
                            interpCount = Math.round((this.pointX - prevPointX) / 10.0F) + 1;
                            for (interpStep = 1; interpStep <= interpCount; interpStep++) {
                                // labelX is scratch here, the start x of piece interpStep; each
                                // piece starts at the previous piece's end y, chaining them.
                                labelX = (this.pointX-prevPointX) * (interpStep-1) / interpCount + prevPointX;
                                // The last piece ends exactly on the real sample, so rounding in
                                // the interpolated values leaves no gap before the next one.
                                if (interpStep == interpCount) {
                                    this.fillBuffer[index] = labelX;
                                    index++;
                                    this.fillBuffer[index] = prevPointY;
                                    index++;
                                    this.fillBuffer[index] = this.pointX;
                                    index++;
                                    this.fillBuffer[index] = this.pointY;
                                    index++;
                                } else {
                                    // Draw to interpolated Y
                                    double interpSampleX = this.sampleX - sampleStep * (interpCount - interpStep) / interpCount;
                                    // scaleValue is evaluated at the time of this piece's end,
                                    // sampleStep * (count - step) / count before sampleX, and
                                    // mapped like a sample through zeroLevel and position.
                                    float interpY = toScreenY(scaleValue((float) interpSampleX) * this.channel.zeroLevel + this.channel.position);
                                    this.fillBuffer[index] = labelX;
                                    index++;
                                    this.fillBuffer[index] = prevPointY;
                                    index++;
                                    this.fillBuffer[index] = prevPointX + (this.pointX-prevPointX) * interpStep / interpCount;
                                    index++;
                                    this.fillBuffer[index] = interpY;
                                    index++;
                                    prevPointY = interpY;
                                }
                            }
                        } else if (drawMode == 1) {
                            // Do not use fancy effects, just point to point lines
                            this.fillBuffer[index] = prevPointX;
                            index++;
                            this.fillBuffer[index] = prevPointY;
                            index++;
                            this.fillBuffer[index] = this.pointX;
                            index++;
                            this.fillBuffer[index] = this.pointY;
                            index++;
                        } else {
                            // Step: flat segment centered on the point
                            this.fillBuffer[index] = this.pointX - pixelsPerStep / 2f;
                            index++;
                            this.fillBuffer[index] = this.pointY;
                            index++;
                            this.fillBuffer[index] = this.pointX + pixelsPerStep / 2f;
                            index++;
                            this.fillBuffer[index] = this.pointY;
                            index++;

                            // Draw vertical line to X if previous Y was different
                            if (Math.abs(prevPointY - this.pointY) > 1) {
                                this.fillBuffer[index] = this.fillBuffer[index - 4];
                                index++;
                                this.fillBuffer[index] = prevPointY;
                                index++;
                                // index - 2 is the x just written, so both ends of the riser share
                                // that x.
                                this.fillBuffer[index] = this.fillBuffer[index - 2];
                                index++;
                                this.fillBuffer[index] = this.pointY;
                                index++;
                            }
                        }
                        // + and -Infinity indicator
                        if (values[sampleIndex] == Float.POSITIVE_INFINITY) {
                            if (!(cursorXDataA < layoutProvider.getTop())   ||   !(this.pointY < layoutProvider.getTop())) {
                                layoutProvider.textPaint.setTextAlign(Paint.Align.CENTER);
                                canvas.drawText("\u221e", this.pointX, DrawUtils.dpToPx(48) + layoutProvider.getTop() + layoutProvider.textHeight, layoutProvider.textPaint);
                            }
                        }
                        // The -∞ mark sits 2 dp above the bottom edge and is skipped only when
                        // both the previous and current y lie below getBottom().
                        if (values[sampleIndex] == Float.NEGATIVE_INFINITY) {
                            if (!(cursorXDataA > layoutProvider.getBottom())   ||   !(this.pointY > layoutProvider.getBottom())) {
                                layoutProvider.textPaint.setTextAlign(Paint.Align.CENTER);
                                canvas.drawText("-\u221e", this.pointX, layoutProvider.getBottom() - DrawUtils.dpToPx(2), layoutProvider.textPaint);
                            }
                        }

                        // The loop stops at the first point past the right edge, after its segment
                        // is stored, so the line reaches the edge before the clip cuts it.
                        if (this.pointX > viewWidth) {
                            break;
                        }

                        // This point becomes the start of the next segment.
                        cursorXDataA = this.pointY;
                        cursorXDataB = this.pointX;
                    }
                } else {
                    // First sample or off-screen left: only remember the position
                    cursorXDataA = this.pointY;
                    cursorXDataB = this.pointX;
                }
            }

            // No segment was produced: undo the translation and restore, leaving showFill false so
            // drawLabels skips this trace.
            if (index < 1) {
                canvas.translate(-viewLeft, -viewTop);
                canvas.restore();
                return;
            }
            // From here drawLabels will draw fillBuffer up to index.
            this.showFill = true;

            // Dots and stems are drawn now, inside the plot translation, while the main line is
            // left to drawLabels.
            if (this.showLines) {
                canvas.drawPoints(this.pointBuffer, 0, this.linePointCount, this.pointPaint);
                if(this.showPoints) {
                    // Channels with index above 3 get stems at alpha 150; linePaint is then set to
                    // 255 for later draws.
                    if(this.channelIndex > 3) {
                        linePaint.setAlpha(150);
                    }
                    canvas.drawLines(this.lineBuffer, 0, gradientStep, linePaint);
                    linePaint.setAlpha(255);
                }
            }

            // Undo the translation before restore, as the early exit above does.
            canvas.translate(-viewLeft, -viewTop);
            canvas.restore();
        }
    }

    /**
     * Event types 0 and 1 recompute layout from the view and type 11 reapplies the theme from the
     * current white-background setting; other types are ignored.
     */
    @Override
    public final void onEvent(ChartView state, int eventType) {
        switch (eventType) {
            // Layout changes
            case 0:
            case 1:
                updateLayout(state);
                break;
            // Theme change
            case 11:
                applyTheme(Config.getInstance().whiteBackground);
                break;
        }
    }

    /** Recomputes the channel statistics from the current samples. */
    public final void recalculate() {
        // Passes the smaller of size and values.length, so the statistics never read past the
        // sample array even when size is larger.
        if (params != null && values != null) params.accumulate(Math.min(size, values.length), values);
    }

    /**
     * Cycles buttonState 0 → 1 → 2 → 0: 1 shows the period and value labels, 2 the stats overlay.
     * Reaching 2 creates the overlay if missing; going past 2 wraps to 0.
     */
    public final void advanceState() {
        buttonState++;
        if(buttonState == 2 && this.overlay == null) {
            this.overlay = new StatsOverlayRenderer();
        }
        if(buttonState > 2   ||   (buttonState == 2 && this.overlay == null)) {
            buttonState = 0;
        }
    }

    /**
     * Recolors every paint and rebuilds both envelope gradients, but only when the color changes.
     * Line and fill alphas end at 50 and 20 whatever alpha the color carries.
     */
    public final void setColor(int color) {
        if (this.color == color) return;
        this.color = color;
        paint.setColor(color);
        linePaint.setColor(color);
        linePaint.setAlpha(50);
        pointPaint.setColor(color);
        fillPaint.setColor(color);
        fillPaint.setAlpha(20);
        okButton.setTextPaint(paint);
        okButton.setStrokeColor(color);
        // Both gradients run from the channel color at alpha 100 to the same color at alpha 0;
        // only the direction differs, so each band is strongest at its envelope line.
        int transb = 0;
        int[] colors = {Color.argb(100, Color.red(color), Color.green(color), Color.blue(color)), Color.argb(transb, Color.red(color), Color.green(color), Color.blue(color))};

        maxGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        maxGradient.setCornerRadius(0f);

        minGradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        minGradient.setCornerRadius(0f);
    }

    /**
     * Builds a one-line summary: in blind mode a label and colon prefix, then the peak-to-peak
     * range with unit and pp, and with coupling 0 the average followed by DC. summaryText receives
     * the same string.
     */
    public final void buildInfoText() {
        this.infoText = "";
        if (Config.isBlindMode()) {
            this.infoText = Helpers.appendTexts(new StringBuilder(), this.channel.label, ":");
        }
        this.infoText += " " + NumberFormat2.formatWithUnit(params.range, this.channel.unit) + "pp";
        if (this.channel.coupling == 0) {
            this.infoText += ", " + NumberFormat2.formatWithUnit(params.avg, this.channel.unit) + " DC";
        }
        this.summaryText = this.infoText;
    }

    /**
     * Draws the channel's drag handle at the left edge: a five-sided tag pointing right, centered
     * on the value halfway between getWidth() and getAverage(). cursorYValue keeps that value so
     * onTouch can hit-test the handle. Nothing is drawn when the tag would come within one
     * textHeight of the top or bottom pad.
     */
    public final void drawCursorMarker(ScopeView state, Canvas canvas) {
        cursorPath.reset();
        double minValue = getWidth();
        // Midpoint: for getWidth() 1 and getAverage() 3, cursorYValue is (3 - 1) / 2 + 1 = 2.
        cursorYValue = (getAverage() - getWidth()) / 2.0 + minValue;
        labelY = state.valueToY(cursorYValue);
        if (labelY-state.textHeight < state.topPad   ||   labelY+state.textHeight > state.bottomPad) return;
        labelX = state.leftPad;

        // With h = textHeight the outline runs from x - h/2 to x + 2h, with flat top and bottom
        // and its tip at x + 2h on the center line.
        cursorPath.moveTo(labelX-state.textHeight/2, labelY-state.textHeight);
        cursorPath.lineTo(labelX+state.textHeight, labelY-state.textHeight);
        cursorPath.lineTo(labelX+state.textHeight * 2, labelY);
        cursorPath.lineTo(labelX+state.textHeight, labelY+state.textHeight);
        cursorPath.lineTo(labelX-state.textHeight/2, labelY+state.textHeight);
        // While editing, a guide line marks the handle's level across the plot.
        if(editing) {
            canvas.drawLine(viewLeft, labelY, state.rightPad, labelY, cursorPaint);
        }
        canvas.drawPath(cursorPath, paint);
        // strokePaint belongs to the view; its style is switched to STROKE for the outline and set
        // back to FILL at the end.
        state.strokePaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(cursorPath, state.strokePaint);
        // Tag text: M when channel.channelIndex is 9, the 1-based number for channelIndex below 4,
        // otherwise R plus channelIndex - 3, so channelIndex 5 shows R2.
        if(channel.channelIndex == 9)  {
            canvas.drawText("M", labelX+state.textHeight/2, labelY+state.textHeight/2, labelPaint);
        } else if(channelIndex < 4) {
            String chNumber = "" + (channel.channelIndex + 1);
            canvas.drawText(chNumber, labelX+state.textHeight/2, labelY+state.textHeight/2, labelPaint);
        } else {
            String sName = "R" + (channelIndex - 3);
            canvas.drawText(sName, labelX+state.textHeight/2, labelY+state.textHeight/2, labelPaint);
        }
        state.strokePaint.setStyle(Paint.Style.FILL);
    }

    // Convert an absolute amplitude value to
    // an absolute Y value on screen
    public final float toScreenY(double value) {
        // Linear map with y growing downwards: minValueY goes to heightScale and minValueY +
        // scaleY to 0. With minValueY -5, scaleY 10 and heightScale 500, value 0 maps to (1 - 0.5)
        // * 500 = 250. Both inputs come from the signal pass of drawMarker.
        return (float) ((1-(value-minValueY)/scaleY) * host.heightScale);
    }

    /**
     * Copies the view's plot size and offset and repositions both buttons; runs from the
     * constructor and on layout events 0 and 1.
     */
    public final void updateLayout(ChartView state) {
        this.viewHeight = state.heightScale;
        this.viewWidth = state.widthScale;
        this.viewLeft = state.leftPad;
        this.viewTop = state.topPad;

        // Settings button position
        int size = Config.getSetting(30);
        Config.getSetting(31);
        int marginRight = Config.getSetting(32);
        // Settings button: a square with side setting 30, inset by setting 32 from the plot's
        // bottom-right corner.
        settingsButton.setBounds(this.viewLeft + this.viewWidth - size - marginRight, this.viewTop + this.viewHeight - size - marginRight,
                                 this.viewLeft + this.viewWidth - marginRight, this.viewTop + this.viewHeight - marginRight);

        // OK Button position
        float buttonWidth = Config.getInstance().overlayBtnWidth * 2;
        // OK button: top-left of the plot, twice overlayBtnWidth wide and overlayBtnWidth tall.
        okButton.setBounds(this.viewLeft, this.viewTop, this.viewLeft + buttonWidth, this.viewTop + Config.getInstance().overlayBtnWidth);
    }

    public final void drawOkButton(Canvas canvas) {
        // Shown only while editing a channel other than channel 0. Once all fingers lift,
        // touchDownTime holds the lift time and the label counts down from 3 seconds in whole
        // seconds: 1200 ms after the lift, 1800 ms remain and it reads OK (1).
        if (this.editing && this.channel.channelIndex != 0) {
            if (this.touchDownTime != 0) {
                long countDownTime = 3000L - (System.currentTimeMillis() - this.touchDownTime);
                int remainingSeconds = (int) countDownTime/1000;
                this.okButton.setText("OK (" + remainingSeconds + ")");
            } else {
                this.okButton.setText("OK");
            }
            this.okButton.draw(canvas);
        }
    }

    @Override
    public final boolean onTouch(ScopeView state, MotionEvent event, SparseArray touches) {

        // A disabled trace returns false and leaves the touch to others.
        if(enabled == false) {
            return false;
        }

        final int pointerIndex = event.getActionIndex();
        final int pointer = event.getPointerId(pointerIndex);
        float pcur = 0, pref = 0;
        if (touches.size() > 1) {
            pcur = ((PointF) touches.get(touches.keyAt(1))).y;
            pref = ((PointF) touches.get(touches.keyAt(0))).y;
        }
        // When a finger lifts during editing the pointer count drops; the remaining pointer, keyed
        // 1 or 0, becomes the new anchor and offset and position are read again, so the drag goes
        // on from there without a jump.
        if(this.editing) {
            if (touches.size() > 0) {
                if (lastPointerCount > touches.size()) {
                    if (touches.get(1) != null) {
                        touchStartX = ((PointF) touches.get(1)).x;
                        startPosition = ((PointF) touches.get(1)).y;
                    } else if (touches.get(0) != null) {
                        touchStartX = ((PointF) touches.get(0)).x;
                        startPosition = ((PointF) touches.get(0)).y;
                    }
                    startTimeOffset = (float) channel.offset;
                    startGain = (float) channel.position;
                }
            }
        }
        // Stored after the comparison above, so the next event compares against this count.
        this.lastPointerCount = touches.size();

        final int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                {
                    float curX = ((PointF) touches.get(pointer)).x;
                    float curY = ((PointF) touches.get(pointer)).y;

                    // A tap on the settings button ends editing, shows handle and consumes the
                    // event.
                    if(this.settingsButton.contains(curX, curY)) {
                        // Settings button was touched. Deactivate and hide it.
                        this.editing = false;
                        this.settingsButton.setActive(false);
                        this.handle.show(0.5f);
                        state.postInvalidate();
                        return true;
                    }

                    // Editing starts only from the left-edge handle: x between 3 dp left and 48 dp
                    // right of leftPad, and y within 26 dp of the handle center taken from
                    // cursorYValue.
                    if (!this.editing && (this.horizontalDragEnabled || this.verticalDragEnabled)) {
                        if (curX < state.leftPad + DrawUtils.dpToPx(48) && curX > state.leftPad - DrawUtils.dpToPx(3)) {
                            float cursorY = state.valueToY(cursorYValue);
                            if(ByteUtils.approxEqualsWithin(curY, cursorY, DrawUtils.dpToPx(26))) {
                                this.editing = true;    // Activate and show OK button
                                this.touchDownTime = 0;
                                // For channel 9 the settings button timer restarts while the
                                // engine runs in mode 8.
                                if(channelIndex == 9) {
                                    ScopeEngine engine = ScopeEngine.getInstance();
                                    if(engine.running  &&  engine.mode == 8) {
                                        settingsButton.restartTimer();
                                    }
                                }
                            }
                        }
                    }
                    if(this.editing) {
                        // Single pointer movement
                        if(pointer == 0) {
                            this.touchStartX = curX;
                            this.startPosition = curY;
                            this.startTimeOffset = (float) channel.offset;
                            this.startGain = (float) channel.position;
                            this.touchX = this.touchStartX;
                            this.touchY = this.startPosition;
                        }
                        // Double pointer movement
                        if (touches.size() == 2) {
                            this.touchStartX = Helpers.scaledOffsetF(((PointF) touches.get(touches.keyAt(1))).x, ((PointF) touches.get(touches.keyAt(0))).x, 2f, ((PointF) touches.get(touches.keyAt(0))).x);
                            this.startPosition = Helpers.scaledOffsetF(((PointF) touches.get(touches.keyAt(1))).y, ((PointF) touches.get(touches.keyAt(0))).y, 2f, ((PointF) touches.get(touches.keyAt(0))).y);
                            this.startTimeOffset = (float) channel.offset;
                            this.startGain = (float) channel.position;
                            this.pinchSpanX = (float) host.pixelToValue(((PointF) touches.get(touches.keyAt(1))).x - ((PointF) touches.get(touches.keyAt(0))).x);
                            this.pinchSpanY = (float) host.pixelToValue(((PointF) touches.get(touches.keyAt(1))).y - ((PointF) touches.get(touches.keyAt(0))).y);
                            this.startTimeScale = (float) this.channel.gain;
                            this.startZeroLevel = (float) this.channel.zeroLevel;
                        }
                    }
                    // Any new touch cancels a pending hold timer.
                    if (holdTimer != null) {
                        holdTimer.cancel();
                        holdTimer = null;
                    }
                    if (this.editing) {
                        // OK button ends the editing
                        if (this.okButton != null) {
                            // A touch inside the OK button ends editing, notifies listeners with 2
                            // and consumes the event.
                            if (this.okButton.contains(((PointF) touches.get(pointer)).x, ((PointF) touches.get(pointer)).y)) {
                                this.editing = false;
                                state.notifyListeners(2);
                                if (holdTimer != null) {
                                    holdTimer.cancel();
                                    holdTimer = null;
                                }
                                return true;
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Once the last finger lifts while editing, the lift time starts the OK countdown
                // and a timer runs TimerTaskRunner every 100 ms after a 100 ms delay; the timer
                // runs on its own thread, and both fields are declared volatile.
                if (this.editing && touches.size() == 0) {
                    this.touchDownTime = System.currentTimeMillis();
                    if (holdTimer == null) {
                        holdTimer = new Timer();
                        holdTimer.scheduleAtFixedRate(new TimerTaskRunner(this, state, 2), 100L, 100L);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(this.editing) {
                    // Moving single finger
                    if (touches.size() == 1) {
                        // Move to pointer position
                        this.touchX = ((PointF) touches.get(pointer)).x;
                        this.touchY = ((PointF) touches.get(pointer)).y;
                        if (horizontalDragEnabled) {
                            moveHorizontal(state, state.getAxes().getXRange(false) * (this.touchStartX-this.touchX) / state.widthScale);
                        }
                        // Vertical movement turns the pixel distance from startPosition into a
                        // value delta.
                        if (this.verticalDragEnabled)  {
                            moveVertical(state, this.touchY, state.pixelToValue(this.startPosition-this.touchY));
                        }
                    }
                    // Two finger drag
                    if (touches.size() == 2 && this.channel.channelIndex > 0) {
                        // Reached only for channels other than channel 0; panning uses the
                        // one-finger formula with the anchor from scaledOffsetF.
                        if(horizontalDragEnabled) {
                            this.touchX = Helpers.scaledOffsetF(((PointF) touches.get(touches.keyAt(1))).x, ((PointF) touches.get(touches.keyAt(0))).x, 2f, ((PointF) touches.get(touches.keyAt(0))).x);
                            moveHorizontal(state, state.getAxes().getXRange(false) * (this.touchStartX-this.touchX) / state.widthScale);
                        }
                        if (this.verticalDragEnabled) {
                            this.touchY = Helpers.scaledOffsetF(((PointF) touches.get(touches.keyAt(1))).y, ((PointF) touches.get(touches.keyAt(0))).y, 2f, ((PointF) touches.get(touches.keyAt(0))).y);
                            moveVertical(state, this.touchY, state.pixelToValue(this.startPosition-this.touchY));
                        }
                        // zoomEnabled scales zeroLevel by the ratio of the current to the starting
                        // vertical span: fingers twice as far apart double startZeroLevel, and
                        // position stays.
                        if(this.zoomEnabled) {
                            double spanY = host.pixelToValue(((PointF) touches.get(touches.keyAt(1))).y - ((PointF) touches.get(touches.keyAt(0))).y);
                            float gainScale = (float) (spanY / this.pinchSpanY);
                            setBounds(this.channel.position, this.startZeroLevel * gainScale);
                        }
                        // timeZoomEnabled scales gain the same way from startTimeScale, keeps
                        // offset and stores the gain only when positive.
                        if(this.timeZoomEnabled) {
                            double spanX = host.pixelToValue(((PointF) touches.get(touches.keyAt(1))).x - ((PointF) touches.get(touches.keyAt(0))).x);
                            float timeScale = (float) (spanX / this.pinchSpanX);
                            double currentOffset = this.channel.offset;
                            double updatedScale = this.startTimeScale * timeScale;
                            if (this.channel != null) {
                                this.channel.offset = currentOffset;
                                if (updatedScale > 0.0) {
                                    this.channel.gain = updatedScale;
                                }
                                if (params != null) {
                                    recalculate();
                                }
                            }
                        }
                    }
                    // Listeners get event 3 after each move while editing; the return value
                    // consumes the event only while editing.
                    state.notifyListeners(3);
                    return editing;
                }
                break;
            default:
                break;
        }
        return editing;
    }

    /**
     * Draws the trace line from fillBuffer, the segments stored by the last signal pass, and
     * nothing while showFill is false. Channels with index above 3 use alpha 150 and paint returns
     * to 255 afterwards.
     */
    @Override
    public final void drawLabels(Canvas canvas) {
        if (this.enabled && this.isEmpty() == false) {
            if (this.showFill) {
                if(this.channelIndex > 3) {
                    paint.setAlpha(150);
                }
                canvas.drawLines(this.fillBuffer, 0, index, paint);
                paint.setAlpha(255);
            }
        }
    }

    /**
     * super.valueAt returns Double.MAX_VALUE for types it does not handle; then type 10 gives
     * channelIndex, 102 buttonState and any other type 0.
     */
    @Override
    public final double valueAt(int type) {
        double result = super.valueAt(type);
        if (result != Double.MAX_VALUE) return result;
        switch (type) {
            case 10: return this.channelIndex;
            case 102: return this.buttonState;
            default: return 0;
        }
    }

    /**
     * showFill is true only after a signal pass produced segments; showLines turns on the dot and
     * stem buffers.
     */
    public boolean showLines = false, showFill = false;

    /**
     * Floats used in fillBuffer by the last signal pass, four per segment.
     */
    public int index;
    /**
     * Floats used in pointBuffer, two per dot.
     */
    public int linePointCount;
    public int sampleIndex;
    public int interpStep, interpCount;
    public int firstIndex;
    public int sampleLimit;
    /**
     * Drawing mode from Config setting 2, copied into drawMode each signal pass.
     */
    public int graphQuality = 0;
    public final ScopeView host;
    public final int channelIndex;
    /**
     * Visible value span at the last signal pass; scaleX holds the time span.
     */
    public double scaleY;
    public double scaleX;
    /**
     * Screen width of one sample: above 10 enables stems, interpolation and steps, below 1 makes
     * the loop skip samples.
     */
    public float pixelsPerStep;
    public int drawMode;

    /**
     * Stem endpoints, four floats per stem, written through gradientStep.
     */
    public final float[] lineBuffer;
    public float viewHeight;
    public float viewWidth;
    public float viewLeft;
    public float viewTop;
    public float pointX;
    public float pointY;
    public float labelX;
    public float prevPointX;
    public float prevPointY;
    public float baseY;
    public float labelY;
    public float maxLabelY;

    public final Paint linePaint;
    public final Paint buttonPaint;
    public final Paint buttonIconPaint;

    /**
     * Band height in drawMaxMinLines and write index into lineBuffer during the signal pass.
     */
    public int gradientStep;
    public final Paint fillPaint;
    public GradientDrawable maxGradient;
    public GradientDrawable minGradient;

    /**
     * Channel offset at the current touch anchor; moveHorizontal adds its delta to this value.
     */
    public float startTimeOffset;
    public float touchStartX;
    public boolean zoomEnabled = false, timeZoomEnabled = false;
    public float pinchSpanY;
    public float touchX;
    public boolean horizontalDragEnabled = false, verticalDragEnabled = false;
    /**
     * Channel position at the current touch anchor; moveVertical adds its delta to this value for
     * channels other than 0.
     */
    public float startGain;
    /**
     * Gain at the start of a pinch; with startZeroLevel it is the base of the zoom ratios.
     */
    public float startTimeScale;
    public float startZeroLevel;
    public boolean active = false; // the channel is on (ScopeGraphView)
    public boolean editing = false; // dragged by its marker, until OK or the hold ends
    public final Paint cursorPaint;
    /**
     * Previous point's screen x in the signal pass; cursorXDataA holds its y.
     */
    public double cursorXDataB;
    /**
     * Value at the handle center, set by drawCursorMarker and hit-tested in onTouch.
     */
    public double cursorYValue;
    /**
     * Time the last finger lifted while editing, 0 after editing starts; drives the OK countdown.
     */
    public volatile long touchDownTime;
    // Paint for points drawn on top of lines
    public final Paint pointPaint;
    public final TimeoutControl settingsButton;
    public int lastPointerCount;
    public final SliderConfig handle;
    public final ShapeView okButton;
    public final float[] pointBuffer;
    public final float[] fillBuffer;
    public final Paint labelPaint;
    public final Path cursorPath;
    public String unitSuffix;
    public final Path arrowPath;
    public double cursorXDataA;
    /**
     * Screen y of the touch anchor; for channel 0 it is updated on each move so panning is
     * incremental.
     */
    public float startPosition;
    public float touchY;
    public float pinchSpanX;
    /**
     * 0 nothing extra, 1 period and value labels, 2 stats overlay; advanced by advanceState.
     */
    public int buttonState = 0;
    public boolean showPoints = false;
    /**
     * Gravity value choosing label alignment in drawValueLabels.
     */
    public int labelAlign;
    public String labelText;
    public double maxValueY;
    public double minValueY;
    public double startTime;
    public double sampleX;
    public double sampleValue;
    /**
     * When set, a trace outside the visible range is replaced by an arrow at the top or bottom.
     */
    public boolean cursorsEnabled;
    public StatsOverlayRenderer overlay;
    /**
     * Repeating timer started when the last finger lifts while editing, cancelled by any new touch
     * or the OK button.
     */
    public volatile Timer holdTimer = null;
    public String infoText = "";
    public String summaryText = "";
    /**
     * Value 18 adds the velocity line in drawTimeInfo.
     */
    public int sourceType;
    public float yBottom, yTop;
    public int order;
    public boolean reference, showLabel;
}
