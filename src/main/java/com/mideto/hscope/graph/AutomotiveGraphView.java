/*
 * Extends `ScopeView` into an oscilloscope chart driven by integer type codes passed to `setSize`.
 * After the superclass handles each code, a switch keeps the plotter's scale, bounds and viewport
 * in step with `waveData`, toggles channel cursors, switches between paused, locked and scrolling
 * states, applies colours and themes, and zooms or pans. Code 5 re-enters `setSize` with a fixed
 * sequence of other codes before resetting the x range and `firstRun`. Touches are tracked by
 * pointer id in `activePointers`. Each event goes to the plotter while it is dragging, otherwise
 * to the overlays, then the cursor layers, and finally to the plotter's touch-down handler. None
 * of the view's fields are assigned in the constructors shown.
 */
package com.mideto.hscope.graph;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.mideto.ChartController;
import com.mideto.DigitalSeries;
import com.mideto.DisplaySettings;
import com.mideto.FeatureGate2;
import com.mideto.FrameRateOverlay;
import com.mideto.GraphLayer;
import com.mideto.GridAxisView;
import com.mideto.MarkerOverlay2;
import com.mideto.MeasureCursorView;
import com.mideto.PrefsStore;
import com.mideto.ScopeController3;
import com.mideto.ScopeCursorView;
import com.mideto.ScopeEngine;
import com.mideto.ScopeSpinnerAdapter;
import com.mideto.ScopeView;
import com.mideto.SortComparator;
import com.mideto.VehicleInfo;
import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.jnia;

import java.util.Collections;

public class AutomotiveGraphView extends ScopeView {

    public static final int INITIAL_MODE = 0;

    public GridAxisView settings;

    public ChartController plotter;

    public ScopeCursorView channelOne;
    public ScopeCursorView channelTwo;
    public ScopeCursorView channelThree;
    public ScopeCursorView channelFour;
    public ScopeCursorView mathChannel;

    /**
     * Maps a pointer id to that pointer's last `PointF`. An entry is added on down and removed on
     * up or cancel, and the map is passed to every layer's touch handler.
     */
    public volatile SparseArray activePointers;

    /**
     * Set true by type 1402 and false by type 1400; a marker is added on type 1833 only while this
     * is true.
     */
    public volatile boolean paused = false;
    /**
     * True once a tracked pointer moves, and false again when a tracked pointer lifts.
     */
    public volatile boolean captured;
    /**
     * Set again by type 5 and cleared by the next type 1401, so `restoreView(8)` runs once after
     * each reset.
     */
    public volatile boolean firstRun = true;

    public FrameRateOverlay statusOverlay;

    public ScopeController3 waveData;
    public ScopeSpinnerAdapter zoomController;

    public DigitalSeries viewport;

    public MeasureCursorView cursors;

    public MarkerOverlay2 markers2;

    public AutomotiveGraphView(Context context) {
        super(context);
    }

    public AutomotiveGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutomotiveGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final VehicleInfo getOptionsMenu() {
        // Reads through `waveData`, which must already be assigned.
        return waveData.header;
    }

    /**
     * Only channel values 5–8 and 12 cycle a cursor; any other value, such as the 1, 9 and 10
     * passed from `setSize`, reaches only `updateFpsState`.
     */
    public final void resetChannel(int channel, Object action) {
        switch (channel) {
            case 5:
                this.channelOne.cycleMode();
                break;
            case 6:
                this.channelTwo.cycleMode();
                break;
            case 7:
                this.channelThree.cycleMode();
                break;
            case 8:
                this.channelFour.cycleMode();
                break;
            case 12:
                this.mathChannel.cycleMode();
                break;
        }
        updateFpsState();
    }

    /**
     * Cursor sources are refreshed before counting. The menu's align buttons are enabled when more
     * than one of the four channels is enabled or when ScopeEngine is running.
     */
    public final void updateChannelRanges() {
        // Cursors one to four follow whether `waveData` channels 0–3 are active; the math cursor
        // follows whether `ScopeEngine` is running.
        channelOne.enabled = this.waveData.getChannel(0).isActive();
        channelTwo.enabled = this.waveData.getChannel(1).isActive();
        channelThree.enabled = this.waveData.getChannel(2).isActive();
        channelFour.enabled = this.waveData.getChannel(3).isActive();
        mathChannel.enabled = ScopeEngine.isRunning();

        // For example, channels 0 and 2 active gives n = 2 and shows the align buttons. One active
        // channel with `ScopeEngine` stopped hides them.
        int n = 0;
        for (int i = 0; i < 4; ++i) {
            if (this.waveData.channels[i].isActive()) {
                ++n;
            }
        }

        if (n > 1 || ScopeEngine.isRunning()) {
            this.markers.setAlignVisible(true);
        } else {
            this.markers.setAlignVisible(false);
        }
    }

    public final void clampViewport() {
        this.plotter.updateDataBounds();
        this.plotter.updateSecondaryBounds();

        // Follows new data: when the right edge lies past the elapsed time minus a tenth of
        // `getXRange(false)`, and no drag is in progress, it zooms at the elapsed time. For
        // example, elapsed 2.0 and range 0.5 give a threshold of 1.95, so an `xMax` of 1.98
        // triggers `zoomAt(2.0, 0.1)`.
        if (this.plotter.viewport.xMax
                > this.waveData.getElapsedTime() - this.plotter.getXRange(false) / 10.0
                && !this.touchController.dragging) {
            this.touchController.zoomAt((float) this.waveData.getElapsedTime(), 0.1f);
        }

        // The two offsets are pixel positions converted by `pixelToValue`. `offset[0]` can only
        // raise `yMax` and `offset[1]` can only lower `yMin`, each only when the new value does
        // not reach the opposite limit. For example, `yMin` -1, `yMax` 1 and `offset[0]` mapping
        // to 1.5 give `yMax` 1.5.
        float[] offset = jnia.getOffset();

        if (this.pixelToValue(offset[0]) > this.plotter.viewport.yMax) {
            double p = this.pixelToValue(offset[0]);
            if (!(p <= this.plotter.viewport.yMin)) {
                this.plotter.viewport.yMax = (float) p;
            }
        }

        if (this.pixelToValue(offset[1]) < this.plotter.viewport.yMin) {
            double p = this.pixelToValue(offset[1]);
            if (!(p >= this.plotter.viewport.yMax)) {
                this.plotter.viewport.yMin = (float) p;
            }
        }

        // The digital viewport copies the sample period and the recording start and stop times.
        this.viewport.timeScale = (float) this.waveData.secondsPerSample;
        // The touch controller receives the same sample period, so drag handling and the digital
        // viewport share one time scale.
        this.touchController.timeScale = this.waveData.secondsPerSample;
        double end = this.waveData.stopTime;
        this.viewport.windowStart = this.waveData.startTime;
        this.viewport.windowEnd = end;

        // Sent only after all bounds and times are set, so listeners read the final values.
        this.notifyListeners(7);
    }

    public final void updateFpsState() {
        // The FPS overlay follows the "setFPSBtn" preference, which defaults to false, and the
        // layout is recalculated afterwards.
        this.statusOverlay.enabled = PrefsStore.getBoolean2("setFPSBtn", false);
        this.recalculateLayout();
    }

    public final void syncWaveState() {
        // `zoomScale` takes the sample period first; both bound sets are then recomputed from
        // `waveData`.
        this.plotter.zoomScale = this.waveData.secondsPerSample;
        this.plotter.updateDataBounds();
        this.plotter.updateSecondaryBounds();
    }

    @Override
    public final void setSize(int type) {
        // The superclass sees every type first, including unknown ones, and every path ends with
        // `postInvalidate`.
        super.setSize(type);

        switch (type) {
            case 5:
                // Each nested call also passes through `super.setSize` and `postInvalidate`. Code
                // 202 runs twice, and 204 has no case here, so it reaches only the superclass.
                this.setSize(103);
                this.setSize(150);
                this.setSize(200);
                this.setSize(202);
                this.setSize(203);
                this.setSize(202);
                this.setSize(204);
                this.updateFpsState();
                this.plotter.setXMax(0.2);
                this.firstRun = true;
                break;
            case 15:
            case 203:
                updateChannelRanges();
                syncWaveState();
                break;
            case 103:
                // Channel 1 matches no cursor in `resetChannel`, so this only refreshes the FPS
                // overlay.
                this.resetChannel(1, PrefsStore.getBoolean2("setFPSBtn", false));
                break;
            case 150:
                this.updateChannelRanges();
                this.updateFpsState();
                this.syncWaveState();
                this.recalculateLayout();
                break;
            case 200:
                this.updateFpsState();
                break;
            case 202:
                this.syncWaveState();
                // `stats[0]` is read without a length check, so `stats` must hold at least one
                // element; `stats[1]` is read only when the length exceeds 1.
                this.resetChannel(9, this.waveData.stats[0].used);
                if (this.waveData.stats.length > 1 && this.waveData.stats[1].used) {
                    this.resetChannel(10, true);
                } else {
                    this.resetChannel(10, false);
                }
                break;
            case 1833:
                // A marker is placed at the current elapsed time only while paused and when the
                // feature check passes. The list is then re-sorted with `SortComparator(2)` so it
                // stays ordered.
                if (this.paused) {
                    if (FeatureGate2.checkFeature(1627350168L, false)) {
                        App.showToastResource(R.string.flag);
                        MainActivity.getInstance().sessionState.playBeep(1);
                        MarkerOverlay2 markerOverlay = this.markers2;
                        float time = (float) waveData.getElapsedTime();
                        markerOverlay.markers.add(markerOverlay.new Marker(time));
                        Collections.sort(markerOverlay.markers, new SortComparator(2));
                    }
                }
                break;
            case 1399:
                this.clampViewport();
                break;
            case 1404:
                this.updateChannelRanges();
                // The initial window is 80% of the elapsed time, capped at 10. For example, 5 s
                // gives 4.0, and 20 s gives 16, which is cut to 10.
                double v = this.waveData.getElapsedTime() * 0.8;
                if (v > 10.0) {
                    v = 10.0;
                }
                this.plotter.panEnabled = true;
                this.plotter.flingAnimator.flinging = true;
                this.plotter.enableFixedMode(false);
                this.plotter.setXMin(0.0);
                this.plotter.setXMax(v);
                this.syncWaveState();
                this.plotter.restoreView(16);
                this.removeOverlaysOfType(-1);
                if (this.waveData.savedMarkers != null) {
                    // Each saved layer is handled by kind: a `MarkerOverlay2` only passes its
                    // marker list to `markers2`, which then shares that same list object, while
                    // any other layer is added and attached to this view.
                    for (Object item : this.waveData.savedMarkers) {
                        GraphLayer overlay = (GraphLayer) item;
                        if (overlay instanceof MarkerOverlay2) {
                            this.markers2.markers = ((MarkerOverlay2) overlay).markers;
                        } else {
                            this.addOverlay(overlay);
                            overlay.onAttach(this);
                        }
                    }
                }
                this.notifyListeners(4);
                break;
            case 1400:
                // Clears pause, re-enables flinging and cursor input, then reclamps so the view
                // follows the data again.
                this.paused = false;
                this.plotter.flingAnimator.flinging = true;
                this.channelOne.inputLocked = false;
                this.channelTwo.inputLocked = false;
                this.channelThree.inputLocked = false;
                this.channelFour.inputLocked = false;
                this.clampViewport();
                break;
            case 1401:
                this.removeOverlaysOfType(-1);
                this.updateChannelRanges();
                this.syncWaveState();
                // With scrolling enabled, the window keeps its span but moves to start at 0. For
                // example, a span of 0.5 becomes [0, 0.5], and a span of 0 or less falls back to
                // [0, 0.2].
                if (this.plotter.scrollEnabled) {
                    double v2 = this.plotter.viewport.getXSpan();
                    if (v2 > 0.0) {
                        this.plotter.viewport.xMax = v2;
                    } else {
                        this.plotter.viewport.xMax = 0.2;
                    }
                    this.plotter.viewport.xMin = 0.0;
                    this.plotter.chartView.notifyListeners(6);
                }
                this.plotter.panEnabled = false;
                this.plotter.flingAnimator.flinging = false;
                // Panning and flinging are turned off and the fling timer is stopped, so no motion
                // continues in this state.
                this.plotter.flingAnimator.stopTimer();
                if (this.firstRun) {
                    this.plotter.restoreView(8);
                    this.firstRun = false;
                }
                // Cursor input stays locked until type 1400 or 1402 unlocks it.
                this.channelOne.inputLocked = true;
                this.channelTwo.inputLocked = true;
                this.channelThree.inputLocked = true;
                this.channelFour.inputLocked = true;
                break;
            case 1402:
                this.plotter.panEnabled = true;
                this.plotter.enableFixedMode(false);
                this.syncWaveState();
                // Panning is re-enabled and fixed mode left before `paused` is set, allowing
                // markers via type 1833.
                this.paused = true;
                this.channelOne.inputLocked = false;
                this.channelTwo.inputLocked = false;
                this.channelThree.inputLocked = false;
                this.channelFour.inputLocked = false;
                break;
            case 4001:
                this.statusOverlay.visible = true;
                this.setCursorVisible(true);
                // The grid and the four cursor themes follow the current `whiteBackground`
                // setting. Type 4000 instead forces theme true, applies per-channel colours and
                // always shows the grid.
                this.settings.setGridVisible(DisplaySettings.getInstance().whiteBackground);
                this.channelOne.applyTheme(DisplaySettings.getInstance().whiteBackground);
                this.channelTwo.applyTheme(DisplaySettings.getInstance().whiteBackground);
                this.channelThree.applyTheme(DisplaySettings.getInstance().whiteBackground);
                this.channelFour.applyTheme(DisplaySettings.getInstance().whiteBackground);
                break;
            case 4000:
                this.statusOverlay.visible = false;
                this.setCursorVisible(false);

                this.channelOne.applyColor(DisplaySettings.getChannelColor(0));
                this.channelOne.applyTheme(true);
                this.channelTwo.applyColor(DisplaySettings.getChannelColor(1));
                this.channelTwo.applyTheme(true);
                this.channelThree.applyColor(DisplaySettings.getChannelColor(2));
                this.channelThree.applyTheme(true);
                this.channelFour.applyColor(DisplaySettings.getChannelColor(3));
                this.channelFour.applyTheme(true);

                this.settings.setGridVisible(true);
                break;
            case 1800:
                this.plotter.autoScaleAndRefresh();
                break;
            case 1801:
                // Types 1801 and 1802 change only the second zoom factor and 1803 and 1804 only
                // the first, each by 0.8 or 1.2.
                this.plotter.pinchTracker.zoom(1.0f, 0.8f);
                break;
            case 1802:
                this.plotter.pinchTracker.zoom(1.0f, 1.2f);
                break;
            case 1803:
                this.plotter.pinchTracker.zoom(0.8f, 1.0f);
                break;
            case 1804:
                this.plotter.pinchTracker.zoom(1.2f, 1.0f);
                break;
            //
            // TRANSLATION
            //
            case 1825:
                // Types 1825 and 1826 pan by `labelStep` and move `channelTwo` by `stepValue` in
                // the opposite sign, while 1827 and 1828 only move `channelTwo`. For example,
                // position 2.0 and `stepValue` 0.5 give 1.5 on 1825.
                this.plotter.panBy(0.0F, (float) this.settings.labelStep);
                this.channelTwo.setBounds(this.channelTwo.transform.position - this.settings.stepValue, 1.0D);
                this.notifyListeners(2);
                break;
            case 1826:
                this.plotter.panBy(0.0F, (float) (-this.settings.labelStep));
                this.channelTwo.setBounds(this.channelTwo.transform.position + this.settings.stepValue, 1.0D);
                this.notifyListeners(2);
                break;
            case 1827:
                this.channelTwo.setBounds(this.channelTwo.transform.position + this.settings.stepValue, 1.0D);
                this.notifyListeners(2);
                break;
            case 1828:
                this.channelTwo.setBounds(this.channelTwo.transform.position - this.settings.stepValue, 1.0D);
                this.notifyListeners(2);
                break;
            default:
                break;
        }
        this.postInvalidate();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The action index and id belong to the pointer that changed. The loop below first
        // refreshes every tracked pointer's position, so each layer sees current coordinates.
        int pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);
        int action = event.getActionMasked();
        int pointerCount = event.getPointerCount();

        for (int i = 0; i < pointerCount; ++i) {
            int id = event.getPointerId(i);
            PointF f = (PointF) this.activePointers.get(id);
            if (f != null) {
                f.x = event.getX(i);
                f.y = event.getY(i);
            }
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                PointF f = new PointF();
                f.x = event.getX(pointerIndex);
                f.y = event.getY(pointerIndex);
                // The new pointer is stored before the marker hit test, so it stays tracked even
                // when the markers consume the touch and the method returns early.
                this.activePointers.put(pointerId, f);

                if (markers.onTouch(f.x, f.y)) {
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // Returning false here is the only case that declines an event, and it happens
                // when the pointer at the action index is not tracked.
                if (this.activePointers.get(pointerId) != null) {
                    this.captured = true;
                } else {
                    return false;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (this.activePointers.get(pointerId) != null) {
                    this.captured = false;
                    this.activePointers.remove(pointerId);
                }
                break;
            }
        }

        // Chart panning
        if (this.plotter.dragging) {
            // While the plotter is dragging it receives every event, and no overlay or cursor sees
            // it.
            this.plotter.onTouchEvent(event);
            return true;
        }

        // Normal handling with overlays
        for (Object item : this.overlays) {
            GraphLayer overlay = (GraphLayer) item;
            // Overlays whose `getThreshold(100)` equals 3.0 are skipped, and the first overlay
            // that consumes the event ends dispatch.
            if (overlay.getThreshold(100) != 3.0 &&
                    overlay.onTouchEvent(this, event, this.activePointers)) {
                return true;
            }
        }

        // Additional interactive layers
        if (this.mathChannel.onTouch(this, event, this.activePointers)
                || this.viewport.onTouch(this, event, this.activePointers)
                || this.channelFour.onTouch(this, event, this.activePointers)
                || this.channelThree.onTouch(this, event, this.activePointers)
                || this.channelTwo.onTouch(this, event, this.activePointers)
                || this.channelOne.onTouch(this, event, this.activePointers)
                || this.cursors.onTouchEvent(this, event, this.activePointers)) {

        } else {
            // This is reached only when no layer consumed the event: the math cursor, digital
            // viewport, cursors four down to one, and the measurement cursors are tried in that
            // order. The plotter then gets the action and the first pointer's coordinates.
            this.plotter.onTouchDown(this, action, event.getX(), event.getY());
        }

        // Apart from the untracked move above, the view always claims the event, so it keeps
        // receiving the rest of the gesture.
        return true;
    }

}
