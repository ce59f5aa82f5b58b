/*
 * Draws and drives one channel's marker on a scope chart. At level 2 it draws an arrow marker at
 * the left edge, the OK button during a drag and, when shown, a range slider linked to the marker
 * by lines. At level 1 it draws an arrow at the top or bottom edge when the trace lies outside the
 * viewport, and otherwise lets the native renderer draw the trace. Touching near the marker starts
 * a drag that moves the channel position; with two fingers it also scales it, and OK ends the
 * drag. Series 0 instead shifts the cursors in traces 1 to 3 and pans the view.
 */
package com.mideto;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.mideto.hscope.jnia;

import java.util.Timer;

public class ScopeCursorView extends AbstractGraphSeries implements ScopeUpdateCallback {
    public int modeIndex = 0;
    /**
     * Screen position of the marker tip, recomputed on each draw and reused for the slider line.
     */
    public float cursorX, cursorY;
    public final Paint guidePaint, linePaint, dashedPaint, knobPaint, highlightPaint, textPaint;
    public final Paint activePaint;
    public volatile Timer holdTimer = null;
    /**
     * The value where the marker is drawn; touch hit-testing compares against it.
     */
    public double cursorTime;
    public final Path arrowPath;
    public final Path minPath;
    public final ShapeView okButton;
    public final OffsetButton rangeSlider;
    /**
     * dragActive is true from a touch on the marker until OK is tapped, and it shows the OK button
     * and the highlight line.
     */
    public boolean markerVisible = false, dragActive = false;
    public int visibleLevel;
    public int lastPointerCount;
    /**
     * Finger Y and channel position at the start of a drag; moves are measured from these.
     */
    public float dragStartY, dragStartValue;
    /**
     * Pinch span in value units and zeroLevel at the start of a two-finger gesture.
     */
    public float pinchStartSpan, pinchStartScale;
    /**
     * 0 while a finger is down; otherwise the release time that drives the OK countdown.
     */
    public volatile long touchReleaseTime;
    /**
     * Viewport yMax and yMin, read at level 1 to decide on the off-screen arrows.
     */
    public double minCoord, maxCoord, minTime;
    public boolean inputLocked;

    public ScopeCursorView(ScopeView scope, ScopeController3 trace, int id) {
        super(trace, id);
        paint = DrawUtils.makeViewTextPaint(scope, Color.WHITE, "bender_light.ttf", Config.getSetting(13), 255);
        paint.setTextAlign(Paint.Align.CENTER);
        guidePaint = DrawUtils.makePaint(Color.WHITE, Paint.Style.STROKE, 1f, 30);
        float lineWidth = Config.getSetting(14) + DrawUtils.dpToPx(2.0F);
        linePaint = DrawUtils.makePaint(Color.WHITE, Paint.Style.STROKE, lineWidth, 255);
        dashedPaint = DrawUtils.makePaint(Color.RED, Paint.Style.STROKE, 1f, 255);
        dashedPaint.setPathEffect(new DashPathEffect(new float[] {8,5}, 0));
        knobPaint = DrawUtils.makePaint(Color.WHITE, Paint.Style.FILL, 5f, 50);
        highlightPaint = DrawUtils.makePaint(Color.GRAY, Paint.Style.FILL, 2f, 150);
        textPaint = DrawUtils.makePaint(Color.BLACK, Paint.Style.FILL, 30f, 255);
        textPaint.setTextSize(Config.getSetting(13));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // activePaint is the same object as dashedPaint, so text sizes set on either apply to
        // both.
        activePaint = dashedPaint;
        new Path();
        arrowPath = new Path();
        minPath = new Path();
        int size = Config.getSetting(13);
        // Label text is 80% of setting 13; for example 20 gives 16.
        paint.setTextSize((float) (size * 0.8));
        activePaint.setTextSize(size);
        textPaint.setTextSize(size);
        
        okButton = new ShapeView("OK");
        okButton.setFillColor(Color.argb(150,0,0,0));
        rangeSlider = new OffsetButton();
        rangeSlider.visible = false;
        rangeSlider.enabled = FeatureGate2.checkFeature(1627350168L, false);

        // The controls must exist before layout and theming; the view registers for scope events
        // last.
        layoutControls(scope);
        applyTheme(Config.getInstance().whiteBackground);
        scope.addListener(this);
    }
    /**
     * Swaps text, highlight and OK fill colours for a white or dark background, then re-reads
     * stroke widths, anti-aliasing, channel colour and text sizes from settings.
     */
    public final void applyTheme(boolean whiteBackground) {
        if (whiteBackground) {
            textPaint.setColor(Color.WHITE);
            highlightPaint.setColor(Color.BLACK);
            okButton.setFillColor(Color.WHITE);
        } else {
            textPaint.setColor(Color.rgb(15, 15, 15));
            highlightPaint.setColor(Color.GRAY);
            okButton.setFillColor(Color.argb(150,0,0,0));
        }

        paint.setStrokeWidth(Config.getSetting(14));
        float lineWidth = Config.getSetting(14) + DrawUtils.dpToPx(2.0F);
        linePaint.setStrokeWidth(lineWidth);
        Config.getSetting(2);
        int gfxq = PrefsStore.getInt("setGFXQuality", 0);
        // Anti-aliasing is on only for quality values 1 and 3.
        paint.setAntiAlias(gfxq == 1 || gfxq == 3);

        applyColor(Config.getChannelColor(seriesId));

        // Font from settings
        int fontSize = Config.getSetting(13);
        paint.setTextSize((float) (fontSize * 0.8));
        activePaint.setTextSize(fontSize);
        textPaint.setTextSize(fontSize);
        rangeSlider.refreshColors();
    }
    /**
     * Events 0 and 1 lay out the buttons again and event 11 reapplies the theme; other events are
     * ignored.
     */
    @Override
    public final void onEvent(ChartView chart, int event) {
        switch (event) {
            case 0:
            case 1:
                layoutControls(chart);
                break;
            case 11:
                applyTheme(Config.getInstance().whiteBackground);
                break;
        }
    }
    
    public final void applyColor(int c) {
        color = c;
        paint.setColor(c);
        guidePaint.setColor(c);
        // setColor also replaces the alpha, so the faint alphas are set after it.
        guidePaint.setAlpha(50);
        linePaint.setColor(c);
        knobPaint.setColor(c);
        knobPaint.setAlpha(20);
        okButton.setTextPaint(paint);
        okButton.setStrokeColor(c);
        // Creates the slider text paint on first use.
        if (rangeSlider.textPaint == null) {
            rangeSlider.textPaint = DrawUtils.makePaint(Color.GRAY, Paint.Style.FILL, 1f, 255);
        }
        rangeSlider.textPaint.setColor(c);
        rangeSlider.setFillColor(c);
    }

    /**
     * Alternates modeIndex between 0 and 1.
     */
    public final void cycleMode() {
        if (++modeIndex > 1) {
            modeIndex = 0;
        }
    }
    
    /**
     * Draws nothing when disabled; level 2 draws the overlay and level 1 draws the off-screen
     * arrows or the trace.
     */
    @Override
    public final void drawMarker(ChartView chart, Canvas canvas, int level) {
        if (!enabled) return;
        
        if (level == 2) {
            if (markerVisible) {
                arrowPath.reset();
                final double time = this.getWidth();
                // The marker value is the midpoint of getWidth and getAverage: 2 and 6 give 2 + (6
                // - 2) / 2 = 4.
                cursorTime = time + (this.getAverage() - this.getWidth()) / 2.0;
                cursorY = chart.valueToY(cursorTime);

                // The marker is skipped unless it lies at least 15 px inside the top and bottom
                // padding.
                if (!((cursorY - 15 < chart.topPad) || (cursorY + 15 > chart.bottomPad))) {
                        cursorX = chart.leftPad;
                
                    // Draw cursor
                    arrowPath.moveTo(cursorX - chart.textHeight/2, cursorY - chart.textHeight);
                    arrowPath.lineTo(cursorX + chart.textHeight, cursorY - chart.textHeight);
                    arrowPath.lineTo(cursorX + chart.textHeight*2, cursorY);
                    arrowPath.lineTo(cursorX + chart.textHeight, cursorY + chart.textHeight);
                    // Five points form an arrow pointing right, with its tip two text heights past
                    // the left pad.
                    arrowPath.lineTo(cursorX - chart.textHeight/2, cursorY + chart.textHeight);
                
                    if (dragActive) canvas.drawLine(cursorX, cursorY, chart.rightPad, cursorY, highlightPaint);
                    
                    canvas.drawPath(arrowPath, paint);
                    // The shared chart paint is switched to stroke for the outline and set back to
                    // fill afterwards, so other drawers still get fill.
                    chart.fillPaint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(arrowPath, chart.fillPaint);

                    //Draw cursor number
                    if (seriesId == 9) canvas.drawText("M" , cursorX + chart.textHeight/2, cursorY + chart.textHeight/2, textPaint);
                    else canvas.drawText("" + (seriesId+1) , cursorX + chart.textHeight/2, cursorY + chart.textHeight/2, textPaint);
                    chart.fillPaint.setStyle(Paint.Style.FILL);

                }
            }

            if (dragActive) {
                if (touchReleaseTime <= 0) okButton.setText("OK");
                else okButton.setText("OK (" + (int) (3000L - (System.currentTimeMillis() - touchReleaseTime)) / 1000 + ")");
                okButton.draw(canvas);
            }
            
            if (rangeSlider.visible) {
                // visibleLevel is raised to at least 2 while the slider is shown.
                if (visibleLevel < 2) visibleLevel = 2;
                final float scale = (float) jnia.getInstance().a_cd(3, seriesId, 0, 0, 0.0, 0.0, null);
                rangeSlider.progress = Helpers.scaledOffsetF(scale, rangeSlider.progress, 10f, rangeSlider.progress);
                rangeSlider.text = NumberFormat2.formatAutoUnit(rangeSlider.progress);
                rangeSlider.fitText();
                // The marker moves 1.2 slider heights right of the left pad, at the slider value
                // mapped through zeroLevel and position.
                cursorX = chart.leftPad + rangeSlider.bounds.height()*1f*1.2f;
                cursorY = chart.valueToY(rangeSlider.progress*transform.zeroLevel + transform.position);
                
                // Draw range slider
                canvas.drawLine(cursorX, cursorY, rangeSlider.bounds.left-rangeSlider.bounds.height()/2f, rangeSlider.bounds.centerY(), paint);
                // A level segment runs into the slider's left edge; the segment before it slants
                // from the marker to half a slider height left of the slider.
                canvas.drawLine(rangeSlider.bounds.left-rangeSlider.bounds.height()/2f, rangeSlider.bounds.centerY(), rangeSlider.bounds.left, rangeSlider.bounds.centerY(), paint);
                rangeSlider.draw(canvas);
            }
        } else if (level == 1) {
            final ScopeView scopeView = (ScopeView) chart;
            // The viewport is read fresh on each frame; minCoord holds yMax and maxCoord holds
            // yMin.
            timeOffset = scopeView.touchController.getMinX(false);
            minCoord = scopeView.touchController.viewport.yMax;
            maxCoord = scopeView.touchController.viewport.yMin;

            // A trace above the top gets an upward triangle at the top pad, and one below the
            // bottom gets a downward triangle at the bottom pad. Each channel is shifted 50 px, so
            // series 2 sits at the left pad + 200.
            if (this.getWidth() > minCoord) {
                minPath.reset();
                minPath.moveTo(0, 3);
                minPath.lineTo(chart.textHeight, chart.textHeight);
                minPath.lineTo(-chart.textHeight, chart.textHeight);
                minPath.lineTo(0, 0);
                minPath.offset(chart.leftPad + 100f + seriesId*50, chart.topPad);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(minPath, paint);
            } else if (this.getAverage() < maxCoord) {
                minPath.reset();
                minPath.moveTo(0, -2);
                minPath.lineTo(chart.textHeight, -chart.textHeight);
                minPath.lineTo(-chart.textHeight, -chart.textHeight);
                minPath.lineTo(0, 0);
                minPath.offset(chart.leftPad + 100f + seriesId*50, chart.bottomPad);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(minPath, paint);
            } else {
                // Trace drawn by the native renderer
                canvas.save();
                // The clip keeps native drawing inside the chart, and restore removes it.
                canvas.clipRect(chart.bounds);
                jnia.getInstance();
                jnia.setPosition(seriesId, (float)transform.zeroLevel, (float)transform.position);
                jnia.drawNative(canvas, paint, linePaint);
                // The native renderer returns two values, which are stored as maxTime and minTime.
                final float[] position = jnia.getPosition();
                maxTime = position[0];
                minTime = position[1];
                canvas.restore();
            }
        }
    }
    
    @Override
    public final void drawLabels(Canvas canvas) {
    }
    
    /**
     * Returns whether the event is consumed: false when disabled or locked, true on OK or on
     * release, and otherwise dragActive.
     */
    @Override
    public final boolean onTouch(ScopeView scopeView, MotionEvent event, SparseArray<PointF> points) {
        if (!enabled || inputLocked) return false;
        
        final int pointerId = event.getPointerId(event.getActionIndex());
        if (points.size() > 1) {
            float secondY = points.get(points.keyAt(1)).y;
            float firstY = points.get(points.keyAt(0)).y;
        }
        
        // When a finger lifts during a drag, the anchor moves to a remaining finger and the
        // current position, so the next move does not jump.
        if (dragActive && points.size() > 0 && lastPointerCount > points.size()) {
            if (points.get(1) != null) dragStartY = points.get(1).y;
            else if (points.get(0) != null) dragStartY = points.get(0).y;
            dragStartValue = (float) transform.position;
        }
        // Stored so the next event can detect a drop in the pointer count.
        lastPointerCount = points.size();
        
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Check if touch occurred near cursor
                if (!dragActive && points.get(pointerId).x < scopeView.leftPad + DrawUtils.dpToPx(48.0F) && points.get(pointerId).x > scopeView.leftPad - DrawUtils.dpToPx(3.0F)
                    && ByteUtils.approxEqualsWithin(points.get(pointerId).y, scopeView.valueToY(cursorTime), DrawUtils.dpToPx(26.0F))) {
                    // A touch from 3 dp left to 48 dp right of the left pad, and within 26 dp of
                    // the marker's Y, starts the drag; setting touchReleaseTime to 0 stops the
                    // countdown.
                    dragActive = true;
                    touchReleaseTime = 0;
                }
                // Drag start
                if (dragActive && pointerId == 0) {
                    dragStartY = points.get(pointerId).y;
                    dragStartValue = (float) transform.position;
                }
                if (dragActive && points.size() == 2) {
                    // With two fingers, the anchor is derived from both Y values, and the start
                    // span and zeroLevel are kept for scaling.
                    dragStartY = Helpers.scaledOffsetF(points.get(points.keyAt(1)).y, points.get(points.keyAt(0)).y, 2f, points.get(points.keyAt(0)).y);
                    dragStartValue = (float) transform.position;
                    pinchStartSpan = (float)scopeView.pixelToDelta(points.get(points.keyAt(1)).y - points.get(points.keyAt(0)).y);
                    pinchStartScale = (float) transform.zeroLevel;
                }
                // Any new touch cancels the pending hold timer.
                if (holdTimer != null) {
                    holdTimer.cancel();
                    holdTimer = null;
                }
                // OK button clicked
                if (dragActive && okButton != null && okButton.contains(points.get(pointerId).x, points.get(pointerId).y)) {
                    // Tapping OK ends the drag, fires event 2 and consumes the touch.
                    dragActive = false;
                    scopeView.notifyListeners(2);
                    if (holdTimer != null) {
                        holdTimer.cancel();
                        holdTimer = null;
                    }
                    return true;
                }
                if (rangeSlider.contains(points.get(pointerId).x, points.get(pointerId).y)) {
                    final ScopeController3 owner = this.owner;
                    final int channelId = seriesId;
                    // Step the channel offset by one division
                    if (owner.lock.tryLock()) {
                        final ChannelState channel = owner.device.getChannel(channelId);
                        // Each tap adds one division: a fullScale of 8 over 8 divisions adds 1.
                        final double step = channel.fullScale / channel.divisions;
                        channel.storedOffset += step;
                        // An active DC-coupled channel uses the stored offset as is; any other
                        // channel adds channelConfig.scale divided by gainBase.
                        if (channel.active && channel.dcCoupled) {
                            channel.offset = channel.storedOffset + 0.0;
                        } else {
                            final double offset = channel.storedOffset;
                            channel.offset = channel.channelConfig.scale / channel.gainBase + offset;
                        }
                        owner.refreshMark = Double.MAX_VALUE;
                        owner.lock.unlock();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragActive) {
                    // With one finger, the move is the change from the anchor Y, converted by
                    // pixelToDelta.
                    if (points.size() == 1) applyDrag(scopeView, points.get(pointerId).y, scopeView.pixelToDelta(dragStartY - points.get(pointerId).y));
                    // With two fingers, and only for series above 0, the marker moves by the
                    // derived centre and scales by the span ratio: a start span of 2 and a current
                    // span of 3 give pinchStartScale × 1.5.
                    if (points.size() == 2 && seriesId > 0) {
                        final float y0 = points.get(points.keyAt(0)).y;
                        final float raw = Helpers.scaledOffsetF(points.get(points.keyAt(1)).y, y0, 2f, y0);
                        applyDrag(scopeView, raw, scopeView.pixelToDelta(dragStartY - raw));
                        final float pinch = (float) (scopeView.pixelToDelta(points.get(points.keyAt(1)).y - y0) / pinchStartSpan);
                        setBounds(transform.position, pinchStartScale*pinch);
                    }

                    // Listeners get event 3 on every move during a drag.
                    scopeView.notifyListeners(3);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                // Drag end
                if (dragActive && points.size() == 0) {
                    touchReleaseTime = System.currentTimeMillis();
                    if (holdTimer == null) {
                        holdTimer = new Timer();
                        holdTimer.scheduleAtFixedRate(new TimerTaskRunner(this, scopeView, 0), 100, 100);
                    } else {
                        return true;
                    }
                    return true;
                }
            // Releases that do not end a drag fall through to here.
            default:
                break;
        }
        
        return dragActive;
    }

    /**
     * Stacks the channel sliders down the upper half of the chart, at width / 4.8 past the left
     * pad, each three buttons wide and one high, and puts OK at the top-left corner.
     */
    public final void layoutControls(ChartView chart) {
        final float buttonSize = DrawUtils.dpToPx(32.0F);
        // Four 32 dp buttons with 20% spacing must fit in half the chart height, which needs a
        // heightScale above 307.2.
        final boolean fitsFour = 1.2F * buttonSize * 4.0F < chart.heightScale / 2.0F;
        final float left = chart.getWidth() / 4.8F + chart.leftPad;
        final float height = chart.heightScale;
        float top;
        if (fitsFour) {
            // Five equal gaps surround four buttons: a half height of 250 gives (250 - 128) / 5 =
            // 24.4, so series 2 sits at topPad + 24.4 + 2 × 56.4.
            final float gap = (height / 2.0F - 4.0F * buttonSize) / 5.0F;
            final float firstTop = chart.topPad + gap;
            top = (gap + buttonSize) * seriesId + firstTop;
        } else {
            // Otherwise two buttons share three gaps, and series 2 and above get one extra gap.
            final float gap = (height / 2.0F - buttonSize * 2.0F) / 3.0F;
            final float firstTop = chart.topPad + gap;
            top = firstTop + (buttonSize + gap) * seriesId;
            if (seriesId > 1) {
                top = gap + top;
            }
        }
        rangeSlider.setBounds(left, top, 3.0F * buttonSize + left, buttonSize + top);
        final float okWidth = Config.getInstance().overlayBtnWidth * 2.0F;
        okButton.setBounds(chart.leftPad, chart.topPad, chart.leftPad + okWidth, chart.topPad + Config.getInstance().overlayBtnWidth);
    }
    
    /**
     * Series above 0 set the position from the drag start, snapped to a tenth of grid.maxScale:
     * with maxScale 5, 1.37 becomes 0.5 × round(2.74) = 1.5. Series 0 works step by step: enabled
     * cursors in traces 1 to 3 shift by minus moved, the view pans, and the anchor moves to
     * targetY.
     */
    public final void applyDrag(ScopeView scopeView, float targetY, double moved) {
        if (seriesId > 0) {
            double newI = dragStartValue + moved;
            final double snap = scopeView.grid.maxScale / 10.0;
            newI = snap * Math.round(newI / snap);
            setBounds(newI, transform.zeroLevel);
        } else {
            if (scopeView.traces.get(1) instanceof ScopeCursorView) {
                final ScopeCursorView cursor = (ScopeCursorView) scopeView.traces.get(1);
                if (cursor.enabled) {
                    double dltCur = cursor.transform.position;
                    dltCur -= moved;
                    cursor.setBounds(dltCur, cursor.transform.zeroLevel);
                }
            }
            if (scopeView.traces.get(2) instanceof ScopeCursorView) {
                final ScopeCursorView cursor = (ScopeCursorView) scopeView.traces.get(2);
                if (cursor.enabled) {
                    double dltCur = cursor.transform.position;
                    dltCur -= moved;
                    cursor.setBounds(dltCur, cursor.transform.zeroLevel);
                }
            }
            if (scopeView.traces.get(3) instanceof ScopeCursorView) {
                final ScopeCursorView cursor = (ScopeCursorView) scopeView.traces.get(3);
                if (cursor.enabled) {
                    double dltCur = cursor.transform.position;
                    dltCur -= moved;
                    cursor.setBounds(dltCur, cursor.transform.zeroLevel);
                }
            }
            scopeView.touchController.panY(dragStartY - targetY);
            dragStartY = targetY;
        }
    }
    
    /**
     * Uses the base value unless it is Double.MAX_VALUE; in that case id 1 gives the channel's
     * attenuation, 10 gives seriesId, and any other id gives 0.
     */
    @Override
    public final double valueAt(int appValueId) {
        final double value = super.valueAt(appValueId);
        if (value != Double.MAX_VALUE) return value;
        final double pottedValue;
        switch (appValueId) {
            case 1:
                pottedValue = owner.getChannel(seriesId).attenuation;
                break;
            case 10: pottedValue = seriesId; break;
            default: pottedValue = 0;
        }
        return pottedValue;
    }
    
    @Override
    public final String getUnits() {
        return null;
    }
}
