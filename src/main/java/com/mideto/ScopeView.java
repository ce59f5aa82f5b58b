/*
 * Android chart view that keeps a list of traces and a list of overlays and draws them each frame
 * around an offscreen bitmap. recalculateLayout derives the plot rectangle from text size and the
 * optional grid; onSizeChanged runs it and recreates the bitmap, which onDraw needs before it
 * draws anything. onDraw fades or clears the bitmap, draws grid and overlays, hands the viewport
 * and plot edges to jnia, then draws traces in several passes, the controller, labels and the top
 * menu. Scroll-wheel input zooms through touchController, and touch input goes to it only while it
 * reports dragging.
 */
package com.mideto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.mideto.hscope.App;
import com.mideto.hscope.jnia;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Chart view holding traces (Trace) and overlays (GraphLayer). Listeners get event 7 after a
 * list change, 2 after arrangeTraces, 1 after layout and 0 after a resize.
 */
public class ScopeView extends ChartView {
    public ArrayList<Trace> traces;
    public ArrayList<GraphLayer> overlays;
    /**
     * May be null; then the plot fills the whole view and arrangeTraces styles 0 and 1 do nothing.
     */
    public ChartRenderer grid;
    public ChartController touchController;
    public MarkerOverlay labels;
    public TopMenuController markers;
    /**
     * Copied from grid.lineWidth; reserves that many text rows below the plot.
     */
    public int rowCount;
    /**
     * Vertical position for text below the plot, set by recalculateLayout.
     */
    public float baselineY;
    public float labelWidth, pageLabelX, scaleLabelX;

    /**
     * All three constructors call this after the superclass constructor, creating the controllers
     * and empty trace and overlay lists.
     */
    public final void initControllers() {
        touchController = new ChartController(this);
        labels = new MarkerOverlay(this);
        markers = new TopMenuController(this);
        traces = new ArrayList();
        overlays = new ArrayList();
    }

    public ScopeView(Context context) {
        super(context);
        initControllers();
    }

    public ScopeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControllers();
    }

    public ScopeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initControllers();
    }

    @Override
    public final List getSeries() {
        return this.traces;
    }

    @Override
    public final ChartController getAxes() {
        return this.touchController;
    }

    /**
     * Does nothing if the menu controller is absent; postInvalidate queues a redraw and may be
     * called from outside the UI thread.
     */
    public final void setCursorVisible(boolean visible) {
        var cursorMenu = this.markers;

        if(cursorMenu == null) {
            return;
        }

        cursorMenu.enabled = visible;
        cursorMenu.view.postInvalidate();
    }

    public final void addSeries(Trace trace) {
        addTrace(trace);
    }

    /**
     * The trace gets this view as its listener before it is added, and listeners then receive
     * event 7.
     */
    public final void addTrace(Trace trace) {
        trace.setListener(this);
        this.traces.add(trace);
        super.notifyListeners(7);
    }

    /**
     * Overlays that are also ScopeUpdateCallback are unregistered as listeners before removal.
     */
    public void removeOverlay(GraphLayer overlay) {
        if(overlay instanceof ScopeUpdateCallback) {
            removeListener((ScopeUpdateCallback)overlay);
        }

        this.overlays.remove(overlay);
        super.notifyListeners(7);
    }

    public void addOverlay(GraphLayer overlay) {
        // getThreshold(100) serves as the overlay type here; adding a type 6 first removes every
        // type-6 overlay already in the list.
        if(overlay.getThreshold(100) == 6.0) {
            removeOverlaysOfType(6);
        }

        this.overlays.add(overlay);
        super.notifyListeners(7);
    }

    /**
     * Type -1 clears in place: types 6, 5 and 4 are removed, type-3 overlays have both cursors
     * deactivated, and type-7 overlays lose their markers while staying in the list. Any other
     * type removes every overlay of that type. No listener event is sent.
     */
    public final void removeOverlaysOfType(int type) {
        int mode = (int)type;

        if(mode == -1) {
            removeOverlaysOfType(6);
            removeOverlaysOfType(5);
            removeOverlaysOfType(4);
            Iterator iterator = this.overlays.iterator();

            while(iterator.hasNext()) {
                GraphLayer overlay = (GraphLayer)iterator.next();
                int value = (int)overlay.getThreshold(100);
                if(value == 3) {
                    // Type-3 overlays are cast to MeasureCursorView and must hold at least two
                    // cursors.
                    ArrayList cursors = ((MeasureCursorView)overlay).cursors;
                    ((TouchCursor)cursors.get(0)).setActive(false);
                    ((TouchCursor)cursors.get(1)).setActive(false);
                }

                if(value == 7) {
                    ((MarkerOverlay2)overlay).markers.clear();
                }
            }

        } else {
            // Matches are gathered and removed after the loop, because removing during iteration
            // would throw ConcurrentModificationException.
            ArrayList overlaysToRemove = new ArrayList();
            Iterator iterator = this.overlays.iterator();

            while(iterator.hasNext()) {
                GraphLayer graphOverlay = (GraphLayer)iterator.next();
                if((int)graphOverlay.getThreshold(100) == mode) {
                    if(graphOverlay instanceof ScopeUpdateCallback) {
                        removeListener((ScopeUpdateCallback)graphOverlay);
                    }

                    // Each removed overlay gets onScaleChanged(999, 0) after being unregistered
                    // and before it leaves the list.
                    graphOverlay.onScaleChanged(999,0);
                    overlaysToRemove.add(graphOverlay);
                }
            }

            this.overlays.removeAll(overlaysToRemove);
        }
    }

    /**
     * Only enabled traces whose valueAt(100) is 0 are arranged. Style 0 resets their bounds to (0,
     * 1), style 1 stacks them and style 2 scales each later trace against the first. Styles 0 and
     * 1 return early without a grid; otherwise the controller's data and Y bounds are refreshed
     * and listeners receive event 2, also for unknown styles.
     */
    public final void arrangeTraces(int style) {
        int activeTraceCount;
        Iterator iterator;
        Trace trace;
        switch (style) {
            case 0:
                if (this.grid == null) {
                    return;
                }
                iterator = this.traces.iterator();

                while(iterator.hasNext()) {
                    trace = (Trace)iterator.next();
                    if(trace.isEnabled() && trace.valueAt(100) == 0.0) {
                        trace.setBounds(0.0, 1.0);
                    }
                }

                break;
            case 1:
                if (this.grid == null) {
                    return;
                }
                float spacingOffset = 0.0f;
                activeTraceCount = 0;
                iterator = this.traces.iterator();

                traceLoop:
                while(true) {
                    do {
                        if(!iterator.hasNext()) {
                            break traceLoop;
                        }

                        trace = (Trace)iterator.next();
                    } while(!trace.isEnabled() || trace.valueAt(100) != 0.0);

                    trace.setBounds(0.0, 1.0);
                    // Each trace is stacked below the previous one with a tenth of its span as gap
                    if(activeTraceCount == 0) {
                        // Example: width 2 and average 12 give an offset of 2 - (12 - 2) / 10 = 1,
                        // so the next trace's first bound becomes ceilNice(1 - its average).
                        spacingOffset = (float) ((float) trace.getWidth() - (trace.getAverage() - trace.getWidth()) / 10.0);
                    }

                    if(activeTraceCount == 1) {
                        trace.setBounds((float) Helpers.ceilNice(spacingOffset - trace.getAverage()), 1.0);
                        spacingOffset = (float) ((float) trace.getWidth() - (trace.getAverage() - trace.getWidth()) / 10.0);
                    }

                    if(activeTraceCount == 2) {
                        trace.setBounds((float) Helpers.ceilNice(spacingOffset - trace.getAverage()), 1.0);
                        spacingOffset = (float) ((float) trace.getWidth() - (trace.getAverage() - trace.getWidth()) / 10.0);
                    }

                    if(activeTraceCount == 3) {
                        trace.setBounds((float) Helpers.ceilNice(spacingOffset - trace.getAverage()), 1.0);
                        spacingOffset = (float) ((float) trace.getWidth() - (trace.getAverage() - trace.getWidth()) / 10.0);
                    }

                    // The fifth arranged trace is placed but sets no new offset; any later ones
                    // keep bounds (0, 1).
                    if(activeTraceCount == 4) {
                        trace.setBounds((float) Helpers.ceilNice(spacingOffset - trace.getAverage()), 1.0);
                    }

                    ++activeTraceCount;
                }
                break;
            case 2:
                activeTraceCount = 0;
                iterator = this.traces.iterator();

                traceLoop:
                while(true) {
                    do {
                        do {
                            if(!iterator.hasNext()) {
                                break traceLoop;
                            }

                            trace = (Trace)iterator.next();
                        } while(!trace.isEnabled());
                    } while(trace.valueAt(100) != 0.0);

                    trace.setBounds(0.0, 1.0);
                    // The ratio uses traces.get(0), the first in the list whether enabled or not;
                    // valueAt(2) of 5 there and 2 here gives a second bound of 2.5.
                    if(activeTraceCount >0)
                        trace.setBounds(0.0,((Trace)this.traces.get(0)).valueAt(2) / trace.valueAt(2));
                    ++activeTraceCount;
                }
        }

        this.touchController.updateDataBounds();
        this.touchController.resetYBounds(true);
        super.notifyListeners(2);
    }

    /**
     * Sizes text from DisplaySettings entry 13, derives padding as 30% of text height, rebuilds
     * two triangle paths, then sets the plot rectangle and centre and sends event 1.
     */
    public void recalculateLayout() {
        this.textPaint.setTextSize((float)DisplaySettings.getSetting(13));
        this.textHeight = MathUtils.getTextHeight(this.textPaint);
        this.textHeight = MathUtils.getTextHeight(this.textPaint);
        // Example: a text height of 20 px gives padding of 6 px.
        this.padding = (int)((float)this.textHeight * 0.3F);
        this.shapePath.reset();
        // shapePath is a triangle with its apex textHeight above the base; tempPath is the same
        // shape pointing down.
        this.shapePath.moveTo((float)(-this.textHeight), 0.0F);
        this.shapePath.lineTo((float)this.textHeight, 0.0F);
        this.shapePath.lineTo(0.0F, (float)(-this.textHeight));
        this.shapePath.lineTo((float)(-this.textHeight), 0.0F);
        this.tempPath.reset();
        this.tempPath.moveTo((float)(-this.textHeight), 0.0F);
        this.tempPath.lineTo((float)this.textHeight, 0.0F);
        this.tempPath.lineTo(0.0F, (float)this.textHeight);
        this.tempPath.lineTo((float)(-this.textHeight), 0.0F);
        float pad = MathUtils.dpToPx(6.0F);
        if(this.grid == null) {
            this.leftPad = 0.0F;
            this.topPad = 0.0F;
            this.heightScale = (float)this.getHeight();
            widthScale = (float)this.getWidth();
            bottomPad = (float)this.getHeight();
            rightPad = (float)this.getWidth();
        } else {
            this.rowCount = this.grid.lineWidth;
            this.leftPad = (float)this.grid.sampleIndex + pad;
            this.topPad = pad + (float)(this.textHeight / 2);
            // Bottom leaves room for rowCount text rows: height 1000, pad 18, text height 20,
            // padding 6 and two rows give 1000 - 18 - 52 - 6 = 924.
            bottomPad = (float)this.getHeight() - pad - (float)((this.textHeight + this.padding) * this.rowCount) - (float)this.padding;
            rightPad = (float)this.getWidth() - pad - (float)(this.textHeight / 2);
            // When the grid reports usable, its sampleIndex is also taken off the right side.
            if(this.grid.isUsable()) {
                rightPad -= (float)this.grid.sampleIndex;
            }
        }

        // Plot width and height are derived from the pads in both branches.
        this.heightScale = bottomPad - this.topPad;
        widthScale = rightPad - this.leftPad;
        centerX = this.leftPad + widthScale / 2.0F;
        centerY = this.topPad + this.heightScale / 2.0F;
        this.bounds.set(this.leftPad, this.topPad, rightPad, bottomPad);
        this.baselineY = (float)this.getHeight() - pad - (float)this.padding;
        this.labelWidth = this.textPaint.measureText("0");
        this.pageLabelX = this.leftPad;
        this.scaleLabelX = centerX;
        super.notifyListeners(1);
    }

    public VehicleInfo getOptionsMenu() {
        return null;
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    /**
     * Draws nothing but the grey edit-mode fill until onSizeChanged has created bufferCanvas.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (App.instance != null && App.instance.core != null) {
            App.instance.core.countTick();
        }
        if(this.isInEditMode()) {
            canvas.drawColor(Color.rgb(200, 200, 200));
        } else {
            Iterator iterator;
            if(this.bufferCanvas != null) {
                // With graphics quality above 1 the previous frame fades; otherwise DST_IN with
                // alpha 0 wipes the bitmap each frame.
                if (PrefsStore.getInt("setGFXQuality", 0) > 1) {
                    // Fade the previous frame according to the time elapsed since it was drawn
                    this.frameStart = System.currentTimeMillis();
                    // Alpha drops by 4 per millisecond since the last frame: 20 ms gives 255 - 80
                    // = 175, and 64 ms or more gives 0.
                    if((this.backColor = (int)(255L - (this.frameStart - this.frameEnd) * 4L)) < 0) {
                        this.backColor = 0;
                    }

                    // Only the alpha byte is kept, so DST_IN scales the bitmap's existing alpha by
                    // it.
                    this.backColor = (this.backColor & 0xff) << 24;
                    this.bufferCanvas.drawColor(this.backColor, PorterDuff.Mode.DST_IN);
                } else {
                    this.bufferCanvas.drawColor(0, PorterDuff.Mode.DST_IN);
                }

                if (this.grid != null) {
                    this.grid.draw(this, canvas);
                }

                Iterator iter1 = this.overlays.iterator();

                while(iter1.hasNext()) {
                    GraphLayer iter2 = (GraphLayer)iter1.next();
                    iter2.drawForeground(this, canvas);
                }

                // jnia gets the viewport X range and the Y range with max before min, then the
                // plot edges.
                jnia.setWindow((float) this.touchController.getMinX(false), (float) this.touchController.viewport.xMax, (float) this.touchController.viewport.yMax, (float) this.touchController.viewport.yMin);
                jnia.setSize(this.leftPad, this.topPad, rightPad, bottomPad);
                iterator = this.traces.iterator();

                while(iterator.hasNext()) {
                    Trace trace = (Trace)iterator.next();
                    // Marker pass 0 runs before the bitmap is composited and passes 1 and 2 after
                    // it, so those appear above the labels drawn into the bitmap.
                    trace.drawMarker(this, canvas, 0);
                }

                iterator = this.traces.iterator();

                while(iterator.hasNext()) {
                    Trace trace = (Trace)iterator.next();
                    trace.drawLabels(this.bufferCanvas);
                }

                // The bitmap is drawn at the plot's top-left corner, matching the clip set in
                // onSizeChanged.
                canvas.drawBitmap(this.buffer, this.leftPad, this.topPad, this.textPaint);
                iterator = this.traces.iterator();

                while(iterator.hasNext()) {
                    Trace trace = (Trace)iterator.next();
                    trace.drawMarker(this, canvas, 1);
                }

                iterator = this.traces.iterator();

                while(iterator.hasNext()) {
                    Trace trace = (Trace)iterator.next();
                    trace.drawMarker(this, canvas, 2);
                }

                float[] offsets = jnia.getOffset();
                // Pixel offsets from jnia are converted to values: offsets[0] gives rangeStart and
                // offsets[1] gives rangeEnd.
                this.rangeEnd = this.pixelToValue(offsets[1]);
                this.rangeStart = this.pixelToValue(offsets[0]);
                // Keeps this frame's start time for the next fade computation.
                this.frameEnd = this.frameStart;
                this.touchController.draw(canvas);
                this.labels.draw(this, canvas);
                iter1 = this.overlays.iterator();

                while(iter1.hasNext()) {
                    GraphLayer iter2 = (GraphLayer)iter1.next();
                    iter2.drawBackground(this, canvas);
                }

                var menu = this.markers;
                Paint fillPaint = menu.fillPaint;
                // Menu buttons draw only while enabled; the last three use automotiveBackColor as
                // fill.
                if(menu.enabled) {
                    fillPaint.setColor(menu.backColor);
                    menu.viewButton.draw(canvas);
                    menu.resizeButton.draw(canvas);
                    menu.align1Button.draw(canvas);
                    menu.align2Button.draw(canvas);
                    menu.align3Button.draw(canvas);
                    menu.addButton.draw(canvas);
                    menu.hCursorButton.draw(canvas);
                    menu.vCursorButton.draw(canvas);
                    menu.flagButton.draw(canvas);
                    menu.labelButton.draw(canvas);
                    fillPaint.setColor(menu.automotiveBackColor);
                    menu.orderButton.draw(canvas);
                    menu.versionButton.draw(canvas);
                    menu.cursor360Button.draw(canvas);
                }

                // Overlays get a final drawOverlay pass above everything else.
                iterator = this.overlays.iterator();

                while(iterator.hasNext()) {
                    GraphLayer graphOverlay = (GraphLayer)iterator.next();
                    graphOverlay.drawOverlay(this, canvas);
                }

            }
        }
    }

    @Override
    public final boolean onGenericMotionEvent(MotionEvent event) {
        // Bit 2 is the pointer source class, action 8 is ACTION_SCROLL and axis 9 is AXIS_VSCROLL,
        // so a wheel value of 1.0 gives a factor of 1.05.
        if((event.getSource() & 2) != 0) {
            float amount = 1.0F + event.getAxisValue(9) / 20.0F;
            switch(event.getAction()) {
                case 8:
                    touchController.pinchTracker.zoom(1.0f, amount);
                    return true;
            }
        }

        return super.onGenericMotionEvent(event);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Layout runs first so widthScale and heightScale are current; the bitmap covers the whole
        // view but drawing into it is clipped to the plot size.
        this.recalculateLayout();
        this.buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        this.bufferCanvas = new Canvas(this.buffer);
        bufferCanvas.clipRect(0.0F, 0.0F, widthScale, heightScale);
        super.notifyListeners(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed only while the controller is dragging; otherwise false lets them
        // pass on.
        if(this.touchController.dragging) {
            this.touchController.onTouchEvent(event);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void notifyListeners(int event) {
        // Event 9 recomputes layout, which then sends event 1, instead of forwarding 9 to
        // listeners.
        switch(event) {
            case 9:
                recalculateLayout();
                break;
            default:
                super.notifyListeners(event);
        }
    }
}
