/*
 * Shows an oscilloscope screen: four live traces, four reference traces, a computed trace, a
 * cursor series, a time grid, markers and an info overlay, all fed from the shared Session held in
 * signalModel. Numeric codes passed to setSize either bind new sample arrays, reset the layout,
 * retheme or zoom and pan. start then copies the sizes and bounds into the traces and notifies
 * listeners. refreshChannels and updateViewport are called from several codes and set the active
 * flags, labels, zoom and tick list that start and drawing depend on. Touches go through a fixed
 * chain of consumers, and the first one that accepts the event ends the chain.
 */
package com.mideto.hscope.graph;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.mideto.ByteUtils;
import com.mideto.ChartController;
import com.mideto.TriggerLevelMarker;
import com.mideto.ScopeController5;
import com.mideto.DigitalSeries;
import com.mideto.DisplaySettings;
import com.mideto.DrawUtils;
import com.mideto.FrameCache;
import com.mideto.ChannelRange;
import com.mideto.GraphLayer;
import com.mideto.GraphOverlay;
import com.mideto.GridScaleView;
import com.mideto.MarkerOverlay2;
import com.mideto.MeasureCursorView;
import com.mideto.MeasureGraph;
import com.mideto.Trace;
import com.mideto.PrefsStore;
import com.mideto.VehicleInfo;
import com.mideto.ScopeEngine;
import com.mideto.ScopeSpinnerAdapter;
import com.mideto.ScopeView;
import com.mideto.Session;
import com.mideto.Startable;
import com.mideto.TriggerController;
import com.mideto.NumberFormat2;
import com.mideto.hscope.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @see ScopeView
 */

public class ScopeGraphView extends ScopeView implements Startable {

    /** Scope data model. */
    public Session signalModel;

    /** Zoom/pan renderer. */
    public ChartController renderer;

    /**
     * Public and assigned outside the code shown here; nothing in this class reads it.
     */
    public Paint paint;

    /** Channel trace renderers. */
    public MeasureGraph channelA;
    /**
     * Each channel field is matched by a fixed index: A to 0, B to 1, C to 2 and D to 3 in Session
     * calls such as getSamples, isChannelActive and getChannelData.
     */
    public MeasureGraph channelB;
    public MeasureGraph channelC;
    public MeasureGraph channelD;

    /** Reference traces (A,B,C,D). */
    public MeasureGraph refChannelA;
    /**
     * Reference traces take sample slots 4 to 7 of the session, while their active flags come from
     * MainActivity's dataSink rather than from the session.
     */
    public MeasureGraph refChannelB;
    public MeasureGraph refChannelC;
    public MeasureGraph refChannelD;

    /** Trace computed by the scope engine. */
    public MeasureGraph mathChannel;

    /** Series following the bounds of channel A. */
    public DigitalSeries cursorSet;

    /** Grid and time marker. */
    public GridScaleView timeAxis;

    /** Marker overlays. */
    public MarkerOverlay2 markerLayer;

    /** Panel that also takes touch events. */
    public MeasureCursorView keypadPanel;

    /** Info overlay. */
    public GraphOverlay controlPanel;

    /** Trigger marker drag state. */
    public TriggerLevelMarker triggerMarker;

    /** Pointer-id to touch point map. */
    public SparseArray pointerPoints;

    /** Available time-axis scale options. */
    public ScopeSpinnerAdapter axisTicks;

    /** Set until the next viewport update restores the view. */
    public volatile boolean firstLayout = true;

    /** Point budget of the graph's series, set once by the fragment. */
    public int maxPoints;
    /**
     * Only stores the value; no code here reads maxPoints.
     */
    public final void setMaxPoints(int n) { maxPoints = n; }
    
    
    /**
     * Calls super first so the layer is in the overlay list before the info overlay is hidden.
     */
    @Override
    public final void addOverlay(GraphLayer layer) {
        super.addOverlay(layer);
        // A layer whose getThreshold(100) is 6 hides the info overlay while it is attached;
        // removeOverlay sets it visible again.
        if (layer.getThreshold(100) == 6d) controlPanel.visible= false;
    }

    /**
     * Return the active recording header.
     *
     * @return Recording header.
     */
    @Override
    public final VehicleInfo getOptionsMenu() {
        // Returns the session's header object directly, so callers share it with the session.
        return signalModel.header;
    }

    @Override
    public final void removeOverlay(GraphLayer layer) {
        // Sets the info overlay visible before the layer is removed, whatever hid it earlier.
        if (layer.getThreshold(100) == 6d) controlPanel.visible= true;
        super.removeOverlay(layer);
    }

    /**
     * Constructs the scope view.
     *
     * @param context Context.
     * @param attrs Layout attributes.
     */
    public ScopeGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the ranges for showing a channel.
     *
     * @param minimum channel index (9 for the computed trace).
     */
    public final void setChannelRange(int minimum) {
        // A scale of -1 marks a channel that cannot be ranged, and the method changes nothing for
        // it.
        if (signalModel.getChannelData(minimum).scale == -1) return;
        
        if (signalModel.getChannelCount() > 1) {
            arrangeTraces(1);
        }

        // Example: scale 10 gives low -2.5 and heightIn 16, so setXBounds(-2.5, 16).
        double low = -signalModel.getChannelData(minimum).scale * 0.25;
        double heightIn = signalModel.getChannelData(minimum).scale * 1.6;

        // Any index other than 1, 2, 3 or 9 falls back to channel A.
        MeasureGraph graph = channelA;
        if (minimum == 1) graph = channelB;
        if (minimum == 2) graph = channelC;
        if (minimum == 3) graph = channelD;
        if (minimum == 9) graph = mathChannel;

        // Example: average 0, width 10 and range 10 give low2 1.5 and high2 8.5; as high2 is above
        // low2 the y limits stay as they were.
        double low2 = graph.getAverage() + signalModel.getChannelData(minimum).range * 0.15;
        double high2 = graph.getWidth() - signalModel.getChannelData(minimum).range * 0.15;

        touchController.setXBounds(low, heightIn);
        // The vertical range is only set when the upper limit lies below the lower one
        if (!(high2 > low2) && high2 != low2) {
            touchController.viewport.yMin = (float) low2;
            touchController.viewport.yMax = (float) high2;
        }
    }

    /**
     * Get option.
     *
     * @param checked     Option id.
     * @return Option value, -1 for an unknown option.
     */
    public final int getChannelSetting(int checked) {
        // Boolean display flags are reported as 1 or 0. The mapping is offset by one from the
        // channels: option 3 reads flag2, which applyDisplayOptions uses for channel A's lines,
        // and option 4 reads flag3, used for channel B.
        if (checked == 4) return FrameCache.flag3 ? 1 : 0;
        if (checked == 3) return FrameCache.flag2 ? 1 : 0;
        if (checked == 13) return FrameCache.flag4 ? 1 : 0;
        if (checked == 14) return FrameCache.flag5 ? 1 : 0;
        if (checked == 11) return FrameCache.flag6 ? 1 : 0;
        
        // Trace options return the trace's valueAt(102) cut to an int, dropping any fraction.
        if (checked == 5) return (int) channelA.valueAt(102);
        if (checked == 6) return (int) channelB.valueAt(102);
        if (checked == 15) return (int) channelC.valueAt(102);
        if (checked == 16) return (int) channelD.valueAt(102);
        if (checked == 12) return (int) mathChannel.valueAt(102);
        return -1;
    }

    /**
     * Set option.
     *
     * @param option         Option id.
     * @param setting        Boolean value.
     */
    public final void setChannelSetting(int option, Object setting) {
        // The setting must be a Boolean for the flag options; any other object throws
        // ClassCastException and null throws NullPointerException when it is unboxed.
        if (option == 4) FrameCache.flag3 = (boolean) setting;
        if (option == 3) FrameCache.flag2 = (boolean) setting;
        if (option == 13) FrameCache.flag4 = (boolean) setting;
        if (option == 14) FrameCache.flag5 = (boolean) setting;
        
        // Trace options ignore setting and only call advanceState on the trace.
        if (option == 5) channelA.advanceState();
        if (option == 6) channelB.advanceState();
        if (option == 15) channelC.advanceState();
        if (option == 16) channelD.advanceState();
        if (option == 12) mathChannel.advanceState();
        if (option == 11) FrameCache.flag6 = (boolean) setting;
        // Runs for every option, including unknown ones, so the flags are pushed to the traces and
        // the layout is redone.
        applyDisplayOptions();
    }

    /**
     * Refresh and enable channels.
     */
    public final void refreshChannels() {
        // Active flags must be set before refreshBounds runs, and setSize(1406) reads the
        // reference flags right after calling this method.
        channelA.active = signalModel.isChannelActive(0);
        channelB.active = signalModel.isChannelActive(1);
        channelC.active = signalModel.isChannelActive(2);
        channelD.active = signalModel.isChannelActive(3);
        refChannelA.active = MainActivity.getInstance().dataSink.isChannelActive(0);
        refChannelB.active = MainActivity.getInstance().dataSink.isChannelActive(1);
        refChannelC.active = MainActivity.getInstance().dataSink.isChannelActive(2);
        refChannelD.active = MainActivity.getInstance().dataSink.isChannelActive(3);
        // The computed trace is active only while ScopeEngine runs, and its bounds are not
        // refreshed in this method.
        mathChannel.active = ScopeEngine.isRunning();

        channelA.refreshBounds();
        channelB.refreshBounds();
        channelC.refreshBounds();
        channelD.refreshBounds();
        refChannelA.refreshBounds();
        refChannelB.refreshBounds();
        refChannelC.refreshBounds();
        refChannelD.refreshBounds();

        // Update deviation
        if (signalModel.handle.isConnected()) {
            // String.format with no locale uses the default locale, so the decimal separator can
            // differ; for example, a deviation of 0.01234 gives " ± 0.012".
            String probeChA = String.format("%.3f", signalModel.getChannelData(0).deviation);
            channelA.unitSuffix = " ± " + probeChA;
            String probeChB = String.format("%.3f", signalModel.getChannelData(1).deviation);
            channelB.unitSuffix = " ± " + probeChB;
            String probeChC = String.format("%.3f", signalModel.getChannelData(2).deviation);
            channelC.unitSuffix = " ± " + probeChC;
            String probeChD = String.format("%.3f", signalModel.getChannelData(3).deviation);
            channelD.unitSuffix = " ± " + probeChD;
        }

        // Update labels
        if (signalModel.getChannelSettings(0).coupling == 1) {
            channelA.name = "Vpp: 0.000 " + NumberFormat2.unitSuffix(1d, signalModel.getChannelDc(0));
        } else channelA.name = "Vpp: 0.000 " + NumberFormat2.unitSuffix(1d, signalModel.getChannelDc(0))
                + ", DC: 0.000 " + NumberFormat2.unitSuffix(1d, signalModel.getChannelDc(0));

        if (signalModel.getChannelSettings(1).coupling == 1) {
            channelB.name = "Vpp: 0.000 " + NumberFormat2.unitSuffix(1d, signalModel.getChannelDc(1));
        } else channelB.name = "Vpp: 0.000 " + NumberFormat2.unitSuffix(1d, signalModel.getChannelDc(1))
                + ", DC: 0.000 " + NumberFormat2.unitSuffix(1d, signalModel.getChannelDc(1));

        if (signalModel.getChannelSettings(2).coupling == 1) {
            channelC.name = "Vpp: 0.000 " + NumberFormat2.unitSuffix(1d, signalModel.getChannelDc(2));
        } else channelC.name = "Vpp: 0.000 " + NumberFormat2.unitSuffix(1d, signalModel.getChannelDc(2))
                + ", DC: 0.000 " + NumberFormat2.unitSuffix(1d, signalModel.getChannelDc(2));

        if (signalModel.getChannelSettings(3).coupling == 1) {
            channelD.name = "Vpp: 0.000 " + NumberFormat2.unitSuffix(1d, signalModel.getChannelDc(3));
        } else channelD.name = "Vpp: 0.000 " + NumberFormat2.unitSuffix(1d, signalModel.getChannelDc(3))
                + ", DC: 0.000 " + NumberFormat2.unitSuffix(1d, signalModel.getChannelDc(3));

        // The computed trace gets a fixed label without a unit.
        mathChannel.name = "Vpp: 0.000, DC: 0.000 ";
        
        // Return values are not kept.
        signalModel.handle.getProbe(0);
        signalModel.handle.getProbe(1);

        // The menu's align buttons are enabled with more than one channel or while the scope engine
        // runs.
        if (signalModel.getChannelCount() > 1 || ScopeEngine.isRunning()) {
            // markers is inherited from ScopeView.
            markers.setAlignVisible(true);
        } else markers.setAlignVisible(false);
    }

    /**
     * Apply the display flags to the traces and update the info overlay.
     */
    public final void applyDisplayOptions() {
        // Channel A reads flag2 and channel B reads flag3, which matches option ids 3 and 4 in
        // setChannelSetting.
        channelA.showLines= FrameCache.flag2;
        channelB.showLines= FrameCache.flag3;
        channelC.showLines= FrameCache.flag4;
        channelD.showLines= FrameCache.flag5;
        mathChannel.showLines= FrameCache.flag6;

        // layoutDemoText runs after each overlay change, so the text layout never uses stale
        // values.
        controlPanel.layoutDemoText();
        controlPanel.showFps= PrefsStore.getBoolean("setFPSBtn", false);
        controlPanel.layoutDemoText();
        // && binds tighter than ||, so the demo banner shows for a simulated handle, or for an
        // acquiring one before MainActivity is initialized.
        controlPanel.showDemo = signalModel.handle.isSimulated()
                || signalModel.handle.isAcquiring() && !MainActivity.getInstance().initialized;
        controlPanel.layoutDemoText();
        // Runs last so the layout uses the new line and overlay settings.
        recalculateLayout();
    }

    /**
     * Update adapter for engineering time-scale labels.
     */
    public final void updateTimeTicks() {
        // Update axis ticks
        List<ChannelRange> ticks = new ArrayList<>();

        // lower is the full range used by updateViewport's check; each tick value divides it by
        // scaleMultiplier times i.
        double lower = renderer.getXRange(true);
        double previous = Double.MAX_VALUE;
        // Counting i down from 30 to 1 makes the values rise: with a range of 1 and a multiplier
        // of 10 the raw values run from 1/300 up to 1/10, which yields at most 30 entries.
        for (int i = 30; i > 0; i--) {
            double sec = lower / (timeAxis.scaleMultiplier * i);
            double sec2 = DrawUtils.roundSignificant(sec);
            // Only a repeat of the value just before is skipped; equal values that are not
            // neighbours could still both appear.
            if (previous == sec2) continue;
            previous = sec2;
            ticks.add(new ChannelRange(sec2));
        }
        // The adapter receives the rounded values as ChannelRange items together with the argument
        // 4.
        axisTicks.setData(ticks.toArray(new ChannelRange[ticks.size()]), 4);
    }

    /**
     * Global zoom, cursor limits and series shape based on the current settings.
     */
    public final void updateViewport() {
        // Time window is applied before updateDataBounds, which may depend on it.
        renderer.zoomScale = signalModel.getTimeWindow();
        renderer.updateDataBounds();

        // Channel A's data decides the vertical data bounds when active, otherwise channel B; when
        // neither is active, the bounds stay as updateDataBounds left them. The min value goes to
        // yMax and the max value goes to yMin.
        if (signalModel.isChannelActive(0)) {
            renderer.dataBounds.yMax = (float) signalModel.getChannelData(0).min;
            renderer.dataBounds.yMin = (float) signalModel.getChannelData(0).max;
        } else if (signalModel.isChannelActive(1)) {
            renderer.dataBounds.yMax = (float) signalModel.getChannelData(1).min;
            renderer.dataBounds.yMin = (float) signalModel.getChannelData(1).max;
        }
        // Ticks are rebuilt from the new bounds before the secondary bounds and any view reset.
        updateTimeTicks();
        renderer.updateSecondaryBounds();
        
        // firstLayout is set again by setSize(5); the first viewport update after it calls
        // restoreView(9) once and then clears the flag.
        if (firstLayout) {
            renderer.restoreView(9);
            firstLayout= false;
        }

        // Restore the view when the shown range exceeds 1.5 times the full range
        if (renderer.getXRange(false) > renderer.getXRange(true) * 1.5d) renderer.restoreView(1);
    }

    @Override
    public final void setSize(int action) {
        // The parent handles every code first; codes with no case below, such as 202, reach only
        // the parent.
        super.setSize(action);
        switch (action) {
            case 7:
                // stop refreshes channels and notifies listeners with 4 before the demo banner is
                // recalculated.
                stop();
                controlPanel.showDemo = signalModel.handle.isSimulated()
                        || signalModel.handle.isAcquiring() && !MainActivity.getInstance().initialized;
                controlPanel.layoutDemoText();
                break;
            case 5:
                // Nested calls: 202 goes only to the parent, and 204 resyncs the trigger marker
                // before overlays are cleared and display options reapplied.
                setSize(202);
                setSize(204);
                removeOverlaysOfType(-1);
                applyDisplayOptions();
                keypadPanel.onScaleChanged(101, MainActivity.getInstance().initialized ? 1 : 0);
                // Makes the next updateViewport call restore the view once.
                firstLayout = true;
                break;
            case 220:
                // Binds all nine traces to the current arrays without touching bounds or sizes;
                // start does that later.
                channelA.values = signalModel.getSamples(0);
                channelA.sampleStep = signalModel.sampleInterval;
                channelB.values = signalModel.getSamples(1);
                channelB.sampleStep = signalModel.sampleInterval;
                channelC.values = signalModel.getSamples(2);
                channelC.sampleStep = signalModel.sampleInterval;
                channelD.values = signalModel.getSamples(3);
                channelD.sampleStep = signalModel.sampleInterval;
                refChannelA.values = signalModel.getSamples(4);
                refChannelA.sampleStep = signalModel.sampleInterval;
                refChannelB.values = signalModel.getSamples(5);
                refChannelB.sampleStep = signalModel.sampleInterval;
                refChannelC.values = signalModel.getSamples(6);
                refChannelC.sampleStep = signalModel.sampleInterval;
                refChannelD.values = signalModel.getSamples(7);
                refChannelD.sampleStep = signalModel.sampleInterval;
                mathChannel.values = ScopeEngine.getInstance().samples;
                mathChannel.sampleStep = signalModel.sampleInterval;
                break;
            case 1404:
                controlPanel.showDemo = false;
                controlPanel.layoutDemoText();
                // Overlays stored in the session are reattached. Marker overlays are not added;
                // their marker list is shared with markerLayer, and every other layer goes through
                // addOverlay, which can hide the info overlay, then onAttach.
                if (signalModel.overlays != null) {
                    for (Object item : signalModel.overlays) {
                        GraphLayer layer = (GraphLayer) item;
                        if (layer instanceof MarkerOverlay2) this.markerLayer.markers =
                                ((MarkerOverlay2) layer).markers;
                        else {
                            addOverlay(layer);
                            layer.onAttach(this);
                        }
                    }
                }

                // Only live and computed traces are rebound here; reference traces keep their
                // arrays until 220 or 1406.
                channelA.values = signalModel.getSamples(0);
                channelA.sampleStep = signalModel.sampleInterval;
                channelB.values = signalModel.getSamples(1);
                channelB.sampleStep = signalModel.sampleInterval;
                channelC.values = signalModel.getSamples(2);
                channelC.sampleStep = signalModel.sampleInterval;
                channelD.values = signalModel.getSamples(3);
                channelD.sampleStep = signalModel.sampleInterval;
                mathChannel.values = ScopeEngine.getInstance().samples;
                mathChannel.sampleStep = signalModel.sampleInterval;

                // Channels are refreshed before updateViewport, so the active flags that it and
                // start read are current.
                refreshChannels();
                updateViewport();
                renderer.restoreView(18);
                break;
            case 1406:
                // Assign reference data
                refChannelA.values = signalModel.getSamples(4);
                refChannelA.sampleStep = signalModel.sampleInterval;
                refChannelB.values = signalModel.getSamples(5);
                refChannelB.sampleStep = signalModel.sampleInterval;
                refChannelC.values = signalModel.getSamples(6);
                refChannelC.sampleStep = signalModel.sampleInterval;
                refChannelD.values = signalModel.getSamples(7);
                refChannelD.sampleStep = signalModel.sampleInterval;

                // refreshChannels must run before the active checks below, as it sets the
                // reference flags from dataSink.
                refreshChannels();
                renderer.restoreView(18);

                if (refChannelA.active) {
                    // Only active references get the session's sample count and new bounds;
                    // inactive ones keep their old size.
                    refChannelA.size = signalModel.sampleCount;
                    refChannelA.refreshBounds();
                }
                if (refChannelB.active) {
                    refChannelB.size = signalModel.sampleCount;
                    refChannelB.refreshBounds();
                }
                if (refChannelC.active) {
                    refChannelC.size = signalModel.sampleCount;
                    refChannelC.refreshBounds();
                }
                if (refChannelD.active) {
                    refChannelD.size = signalModel.sampleCount;
                    refChannelD.refreshBounds();
                }

                updateViewport();
                // start does nothing if the view is not visible, but the bindings above still take
                // effect.
                start();
                break;
            case 103:
                applyDisplayOptions();
                break;
            case 204:
                // The marker is enabled whenever the trigger controller is not in state 0.
                boolean trigger = !TriggerController.isState(0);
                triggerMarker.enabled = trigger;
                controlPanel.sweepLock = TriggerController.instance.triggered;

                int source = TriggerController.instance.index;
                // Source 0 attaches the marker to channel A; any other index attaches it to
                // channel B.
                if (source == 0) triggerMarker.parentChannel = channelA;
                else triggerMarker.parentChannel = channelB;

                notifyListeners(7);
                break;
            case 4001:
                // 4001 and 4000 undo each other. 4001 shows the overlay and cursors and themes the
                // traces from the background setting; 4000 hides them, sets the channel colours,
                // forces the theme and shows the grid.
                controlPanel.visible= true;
                setCursorVisible(true);
                timeAxis.setGridVisible(DisplaySettings.getInstance().whiteBackground);
                channelA.applyTheme(DisplaySettings.getInstance().whiteBackground);
                channelB.applyTheme(DisplaySettings.getInstance().whiteBackground);
                channelC.applyTheme(DisplaySettings.getInstance().whiteBackground);
                channelD.applyTheme(DisplaySettings.getInstance().whiteBackground);
                break;
            case 4000:
                controlPanel.visible= false;
                setCursorVisible(false);
                channelA.setColor(DisplaySettings.getChannelColor(0));
                channelA.applyTheme(true);
                channelB.setColor(DisplaySettings.getChannelColor(1));
                channelB.applyTheme(true);
                channelC.setColor(DisplaySettings.getChannelColor(2));
                channelC.applyTheme(true);
                channelD.setColor(DisplaySettings.getChannelColor(3));
                channelD.applyTheme(true);
                timeAxis.setGridVisible(true);
                break;
            case 1800:
                renderer.autoScaleAndRefresh();
                break;
            case 1802: // Y-out
                // Factors below 1 zoom in and above 1 zoom out on one axis; the other axis keeps
                // factor 1.
                renderer.pinchTracker.zoom(1f, 1.2f);
                break;
            case 1803: // X-in
                renderer.pinchTracker.zoom(0.8f, 1f);
                break;
            case 1804: // X-out
                renderer.pinchTracker.zoom(1.2f, 1f);
                break;
            case 1801: // Y-in
                renderer.pinchTracker.zoom(1f, 0.8f);
                break;
            case 1828:
                // 1828 and 1827 move channel B's position down or up by timeAxis.maxScale, keep
                // its zero level and notify listeners with 2.
                channelB.setBounds(channelB.channel.position - timeAxis.maxScale, channelB.channel.zeroLevel);
                notifyListeners(2);
                break;
            case 1827:
                channelB.setBounds(channelB.channel.position + timeAxis.maxScale, channelB.channel.zeroLevel);
                notifyListeners(2);
                break;
            case 1826:
                // 1826 and 1825 also pan the view by one grid spacing, in the opposite direction
                // to channel B's shift.
                renderer.panBy(0f, (float) -timeAxis.spacing);
                channelB.setBounds(channelB.channel.position + timeAxis.maxScale, channelB.channel.zeroLevel);
                notifyListeners(2);
                break;
            case 1825:
                renderer.panBy(0f, (float) timeAxis.spacing);
                channelB.setBounds(channelB.channel.position - timeAxis.maxScale, channelB.channel.zeroLevel);
                notifyListeners(2);
                break;
        }
    }

    @Override
    public final void start() {
        // Holds the view's lock for the whole update, so it cannot overlap another start on a
        // different thread.
        synchronized (this) {
            // A hidden view is skipped; setVisibility calls start again when the view is shown.
            if (getVisibility() != View.VISIBLE) return;
            // Viewport and ticks are updated before the overlay and traces copy the session
            // values.
            updateViewport();

            // Update overlay
            controlPanel.sampleRate= signalModel.rate;
            touchController.timeScale = signalModel.sampleInterval;
            controlPanel.sampleCount= signalModel.sampleCount;
            controlPanel.depthExponent= signalModel.depth;

            // Display time cursor
            if (signalModel.mode == 2) {
                timeAxis.markerOverlay.dirty = true;
                // Example: timeScale 0.5, time window 4 and buffer position 1 put the marker at 3.
                double timeMk = signalModel.timeScale * signalModel.getTimeWindow() + signalModel.channels[0].buffer.position;
                timeAxis.markerOverlay.offset = timeMk;
            } else timeAxis.markerOverlay.dirty = false;

            try {
                // Each active trace gets the session's sample count, then its info text, then its
                // bounds; inactive traces keep their previous values.
                if (channelA.active) {
                    channelA.size = signalModel.sampleCount;
                    channelA.buildInfoText();
                    channelA.refreshBounds();
                }
                if (channelB.active) {
                    channelB.size = signalModel.sampleCount;
                    channelB.buildInfoText();
                    channelB.refreshBounds();
                }
                if (channelC.active) {
                    channelC.size = signalModel.sampleCount;
                    channelC.buildInfoText();
                    channelC.refreshBounds();
                }
                if (channelD.active) {
                    channelD.size = signalModel.sampleCount;
                    channelD.buildInfoText();
                    channelD.refreshBounds();
                }

                // Cursor series follows the time window and channel 0's min and max, whether or
                // not channel A is active.
                cursorSet.timeScale = (float) signalModel.getTimeWindow();
                cursorSet.timeOffset = signalModel.getChannelData(0).min;
                cursorSet.maxValue = signalModel.getChannelData(0).max;

                if (mathChannel.active) {
                    mathChannel.size = signalModel.sampleCount;
                    mathChannel.buildInfoText();
                    mathChannel.refreshBounds();
                }
            } catch (NullPointerException e) {
                // Ignored; listeners are still notified
            }

            // Listeners get code 7 even when a trace update above threw.
            notifyListeners(7);
        }
    }

    @Override
    public final void stop() {
        // Turning off does not stop acquisition here; it only refreshes active flags and labels
        // and notifies listeners with 4.
        refreshChannels();
        notifyListeners(4);
    }

    /**
     * Construct with specified theming resource.
     */
    public ScopeGraphView(Context context, AttributeSet attrs, int defStyle) {
        // Both extra constructors only hand off to ScopeView; field setup is not done here.
        super(context, attrs, defStyle);
    }

    public ScopeGraphView(Context context) {
        super(context);
    }

    /**
     * Handle finger and cursor events.
     * Dispatch to the different children.
     *
     * @param e             Java touch event.
     * @return False for a move of an untracked pointer, true otherwise.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        // Delegate to host
        if (super.onTouchEvent(e)) return true;
        
        // Update tracked points.
        int pointerIndex = e.getActionIndex();
        // pointerId belongs to the pointer that caused this action, while the loop below updates
        // the stored position of every tracked pointer.
        int pointerId = e.getPointerId(pointerIndex);
        int action = e.getActionMasked();
        final int pointerCount = e.getPointerCount();
        for (int i = 0; i < pointerCount; ++i) {
            int id = e.getPointerId(i);
            // Only pointers stored on a DOWN are updated; others are ignored.
            PointF point = (PointF) pointerPoints.get(id);
            if (null != point) {
                point.x = e.getX(i);
                point.y = e.getY(i);
            }
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Push a copy of the data at the event offset.
                PointF tracked = new PointF();
                tracked.x = e.getX(pointerIndex);
                tracked.y = e.getY(pointerIndex);
                // Each down stores a new point under its pointer id; the following moves update it
                // in place.
                pointerPoints.put(pointerId, tracked);

                // Consume permanent markers.
                if (markers.onTouch(tracked.x, tracked.y)) return true;

                // Offer to all touch consumers in z order. Stop if one returns true.
                for (Object item : overlays) {
                    GraphLayer frag = (GraphLayer) item;
                    // Layers with threshold 3 never receive touches, either here or in the event
                    // loop below.
                    if (frag.getThreshold(100) == 3f) continue;
                    if (frag.onTouchDown(this, tracked.x, tracked.y)) return true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Verify if this pointer was tracked in the DOWN or POINTER_DOWN event.
                if (null == pointerPoints.get(pointerId)) return false;
                dirty = true;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL: {
                // The point is removed here, before the trigger drag code runs, so on the last
                // lift pointerPoints is empty.
                if (null != pointerPoints.get(pointerId)) {
                    pointerPoints.remove(pointerId);
                    dirty = false;
                }
                break;
            }
        }

        // Every event, not just downs, is then offered to each layer in list order, with the
        // tracked points map.
        for (Object item : overlays) {
            GraphLayer frag = (GraphLayer) item;
            if (frag.getThreshold(100) == 3f) continue;
            if (frag.onTouchEvent(this, e, pointerPoints)) return true;
        }
        
        // Dragging the trigger marker.
        if (triggerMarker.enabled && null != triggerMarker.touchPoint) {
            final int id = e.getPointerId( e.getActionIndex());
            final int action2 = e.getActionMasked();
            switch (action2) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // Start dragging when the touch is close to the marker.
                    triggerMarker.lastValue = triggerMarker.touchPoint.y + triggerMarker.offsetY;
                    // Drag starts only when the touch lies left of markerX plus one text height
                    // and within two text heights of the marker's current level in pixels.
                    if (!triggerMarker.dragging
                            && ((PointF) pointerPoints.get(id)).x < triggerMarker.markerX + textHeight
                            && ByteUtils.approxEqualsWithin(((PointF) pointerPoints.get(id)).y,
                                valueToY(triggerMarker.lastValue), textHeight * 2)
                    ) {
                        triggerMarker.dragging = true;
                        triggerMarker.dragY = ((PointF) pointerPoints.get(id)).y;
                        // Value is taken from the finger position, so the marker follows the touch
                        // instead of keeping its grab offset.
                        triggerMarker.lastValue = pixelToValue(((PointF) pointerPoints.get(id)).y);
                        invalidate();
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (triggerMarker.dragging) {
                        triggerMarker.dragY = ((PointF) pointerPoints.get(id)).y;
                        triggerMarker.lastValue = pixelToValue(((PointF) pointerPoints.get(id)).y);
                        invalidate();
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // The drag ends only when no pointers remain tracked; while other fingers are
                    // down the marker stays grabbed.
                    if (triggerMarker.dragging && pointerPoints.size() == 0) {
                        triggerMarker.dragging = false;
                        triggerMarker.dragY = 0.0f;

                        notifyListeners(5);

                        // Pass the new level to the device
                        final ScopeController5 entity = signalModel.handle;
                        // lastValue includes offsetY, so subtracting it returns the device level.
                        // For example, offsetY 0.5 and a drag to 2.0 send 1.5.
                        float level = (float) (triggerMarker.lastValue - triggerMarker.offsetY);
                        // Without a device the drag still ends and listeners still get 5, but no
                        // level is sent.
                        if (null != entity.device) {
                            entity.device.setDragOffset(level);
                        }
                    }
                    break;
                }
            }
            // While dragging, every event stays with the marker and never reaches the traces or
            // the renderer.
            if (triggerMarker.dragging) return true;
        }

        // First offer events to computed waveform.
        if (mathChannel.onTouch(this, e, pointerPoints)
                || cursorSet.onTouch(this, e, pointerPoints)
                || refChannelD.onTouch(this, e, pointerPoints)
                || refChannelC.onTouch(this, e, pointerPoints)
                || refChannelB.onTouch(this, e, pointerPoints)
                || refChannelA.onTouch(this, e, pointerPoints)
                || channelD.onTouch(this, e, pointerPoints)
                || channelC.onTouch(this, e, pointerPoints)
                || channelB.onTouch(this, e, pointerPoints)
                || channelA.onTouch(this, e, pointerPoints)
        ) return true;
        
        // Panel sees the event only when no trace accepted it.
        if (keypadPanel.onTouchEvent(this, e, pointerPoints)) return true;

        for (Object item : traces) {
            Trace series = (Trace) item;
            // Only traces whose valueAt(100) is 4 are offered the touch.
            if (series.valueAt(100) != 4f) continue;
            if (series.onTouch(this, e, pointerPoints)) return true;
        }

        // Otherwise the renderer handles the gesture.
        renderer.onTouchDown(this, action, e.getX(), e.getY());
        return true;
    }

    @Override
    public final void setVisibility(int visibility) {
        // The parent's visibility is set first, so start's own visibility check passes when the
        // view is shown.
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) start();
    }

}
