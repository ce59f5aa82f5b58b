/*
 * Shows the session's FFT spectrum in a scope view: spectrumGraph is bound to dataSource.fft's
 * spectrum array, size and frequency step, and the legend copies the session's sample rate and
 * sample count. setSize maps numeric codes to zoom steps, autoscaling, rebinding or refreshing;
 * start sets the x range from 0 to Nyquist, retitles the series and, while needsRedraw is set,
 * restores the view and resets the y bounds. onMessage toggles display options and then refreshes.
 * Touches pass through markers, overlays, the cursor handler and selected traces before reaching
 * the controller.
 */
package com.mideto.hscope.graph;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.mideto.ChartController;
import com.mideto.Config;
import com.mideto.DecibelAxisRenderer;
import com.mideto.FftProcessor;
import com.mideto.FrameCache;
import com.mideto.GraphLayer;
import com.mideto.GraphOverlay;
import com.mideto.MeasureCursorView;
import com.mideto.PrefsStore;
import com.mideto.ScopeView;
import com.mideto.Session;
import com.mideto.SpectrumGraphView;
import com.mideto.Startable;
import com.mideto.Trace;
import com.mideto.NumberFormat2;
import com.mideto.WaveBuffer;
import com.mideto.WaveformSeries;
import com.mideto.hscope.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class FFTGraphView extends ScopeView implements Startable {
    public SpectrumGraphView spectrumGraph;
    public GraphOverlay fftLegend;

    public Session dataSource;

    public MeasureCursorView touchHandler;
    /**
     * Maps a pointer id to its last PointF; entries are added on down, updated on every event and
     * removed on up or cancel.
     */
    public SparseArray pointers;

    public DecibelAxisRenderer fftSettings;
    public ChartController renderer;

    /**
     * Set by several setSize codes and on becoming visible; start clears it only after the
     * controller reports a non-zero negative x range.
     */
    public volatile boolean needsRedraw = false;

    public FFTGraphView(Context context) { super(context); }

    public FFTGraphView(Context context, AttributeSet attrs) { super(context, attrs); }

    public FFTGraphView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    /**
     * Copies the global fast-draw flag into the trace options and updates the legend's FPS and
     * demo flags, relaying out the legend text after each change. Demo is shown for a simulated
     * device or an uninitialised main activity. The view layout is then recalculated and a redraw
     * scheduled.
     */
    public final void refreshDisplay() {
        spectrumGraph.traceOptions.enabled = FrameCache.fastDraw;
        fftLegend.layoutDemoText();
        int displayMode = Config.displayMode;
        fftLegend.showFps = PrefsStore.getBoolean("setFPSBtn", false);
        fftLegend.layoutDemoText();
        fftLegend.showDemo = dataSource.device.isSimulated() || !MainActivity.getInstance().initialized;
        fftLegend.layoutDemoText();
        recalculateLayout();
        postInvalidate();
    }

    @Override
    public final void setSize(int size) {
        super.setSize(size);
        switch(size) {
            // 1801 and 1802 scale the second zoom argument by 0.8 and 1.2; 1803 and 1804 scale the
            // first.
            case 1801:
                renderer.pinchTracker.zoom(1.0f, 0.8f);
                break;
            case 1802:
                renderer.pinchTracker.zoom(1.0f, 1.2f);
                break;
            case 1804:
                renderer.pinchTracker.zoom(1.2f, 1.0f);
                break;
            case 1803:
                renderer.pinchTracker.zoom(0.8f, 1.0f);
                break;
            case 1800:
                renderer.autoScaleAndRefresh();
                break;
            // 1404, 220 and 5 rebind the series to the current FFT arrays; 1404 and 220 defer work
            // to the next start, while 5 refreshes immediately.
            case 1404:
                needsRedraw = true;
                WaveformSeries spectrumPlot1 = spectrumGraph;
                spectrumPlot1.data = dataSource.fft.spectrum;
                spectrumPlot1.count = dataSource.fft.size();
                spectrumGraph.stepX = dataSource.fft.frequencyStep;
                break;
            case 220:
                WaveformSeries spectrumPlot2 = spectrumGraph;
                spectrumPlot2.data = dataSource.fft.spectrum;
                spectrumPlot2.count = dataSource.fft.size();

                spectrumGraph.stepX = dataSource.fft.frequencyStep;
                needsRedraw = true;
                break;
            case 5:
                WaveformSeries spectrumPlot3 = spectrumGraph;
                spectrumPlot3.data = dataSource.fft.spectrum;
                spectrumPlot3.count = dataSource.fft.size();
                spectrumGraph.stepX = dataSource.fft.frequencyStep;
                refreshDisplay();
                break;
            case 103:
                refreshDisplay();
                break;
            case 203:
                needsRedraw = true;
                break;
            case 7:
                GraphOverlay legend = fftLegend;
                Session session = dataSource;
                legend.sampleRate = session.sampleRate;
                legend.sampleCount = session.sampleCount;
                legend.depthExponent = session.depthExponent;
                // Overwrites the copied value, so the legend ends with depthExponent 0 whatever
                // the session holds.
                fftLegend.depthExponent = 0;
                needsRedraw = true;
                break;
            default:
                break;
        }
    }

    @Override
    public final void start() {
        // Does nothing while hidden; setVisibility(VISIBLE) calls it again.
        if (getVisibility() != VISIBLE) {
            return;
        }
        // If the session or FFT is not yet set, the NullPointerException skips only the bounds
        // step; the legend update below still runs.
        try {
            spectrumGraph.bounds = dataSource.fft.rangeTracker;
            spectrumGraph.updateBounds();
            renderer.updateDataBounds();
            // The x range is fixed at 0 to half the sample rate; 48000 Hz gives 24000.
            double nyquist = dataSource.sampleRate / 2.0d;
            renderer.dataBounds.xMin = 0.0f;
            renderer.dataBounds.xMax = (float) nyquist;
            renderer.updateSecondaryBounds();
            if (needsRedraw) {
                renderer.restoreView(12);
            }
        } catch (NullPointerException unused) {
        }

        GraphOverlay legend = fftLegend;
        Session session = dataSource;
        legend.sampleRate = session.sampleRate;
        legend.sampleCount = session.sampleCount;
        legend.depthExponent = session.depthExponent;
        fftLegend.depthExponent = 0;

        try {
            WaveformSeries series = spectrumGraph;
            if (series.enabled) {
                FftProcessor fft = dataSource.fft;
                // Title is the channel name for a selected channel below 4, "MATH" for 9 and empty
                // otherwise, followed by the maximum error, ± half the bin width to two digits.
                series.title = "" + (fft.selectedChannel < 4 ? fft.channels.getName(fft.selectedChannel) : (fft.selectedChannel == 9 ? "MATH" : "")) + " [Max Err. \u00B1" + NumberFormat2.formatWithUnit(dataSource.fft.halfBinWidth, 2) + "]";
                spectrumGraph.refreshTitle();
            }
        } catch (NullPointerException unused2) {
        }
        // The flag stays set until resetYBounds yields a non-zero negative x range (truncated to
        // int), so later start calls retry the reset.
        if (needsRedraw) {
            renderer.resetYBounds(true);
            if ((int) renderer.getNegativeXRange() != 0) {
                needsRedraw = false;
            }
        }

        notifyListeners(7);
    }

    @Override
    public final void stop() {
        notifyListeners(4);
    }

    /**
     * Applies a display command; every command, including unknown ones, ends with refreshDisplay.
     */
    public final void onMessage(int cmd, Object param) {
        switch (cmd) {
            case 5: {
                SpectrumGraphView spectrumGraphView = spectrumGraph;
                // Alternates peakHoldMode between 0 and 1.
                int fg = spectrumGraphView.peakHoldMode+1;
                if (fg>1) fg=0;
                spectrumGraphView.peakHoldMode = fg;
                break;
            }
            case 10: {
                WaveBuffer fallState = spectrumGraph.peakFallState;
                // Cycles the peak-fall mode 0, 1, 2, 0; entering 1 stamps every entry with the
                // current time, and entering 2 zeroes them.
                if (++fallState.width > 2) fallState.width = 0;
                if (fallState.width == 2) Arrays.fill(fallState.times, 0L);
                if (fallState.width == 1) {
                    fallState.startTime = System.currentTimeMillis();
                    Arrays.fill(fallState.times, fallState.startTime);
                }
                break;
            }
            case 3:
                // Sets the global fast-draw flag, which refreshDisplay then copies into the trace
                // options.
                FrameCache.fastDraw = (Boolean) param;
                break;
            case 4: {
                Boolean value = (Boolean) param;
                break;
            }
            case 6: {
                Boolean value = (Boolean) param;
                break;
            }
            default:
                break;
        }
        refreshDisplay();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Custom routing runs only when the superclass does not consume the event.
        if (!super.onTouchEvent(event)) {
            int pi = event.getActionIndex();
            int pointerId = event.getPointerId(pi);
            int actionMasked = event.getActionMasked();

            // Updates every tracked pointer first, so later handlers see current coordinates.
            int n = event.getPointerCount();
            for (int i = 0; i < n; i++) {
                int id = event.getPointerId(i);
                PointF p = (PointF) pointers.get(id);
                if (p != null) {
                    p.x = event.getX(i);
                    p.y = event.getY(i);
                }
            }

            switch (actionMasked) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP: {
                    // The lifted pointer is removed before overlays and handlers run, so they see
                    // the map without it.
                    pointers.remove(pointerId);
                    break;
                }

                case MotionEvent.ACTION_DOWN:     // initiate touch using marker
                case MotionEvent.ACTION_POINTER_DOWN: {
                    PointF p = new PointF();
                    p.x = event.getX(pi);
                    p.y = event.getY(pi);
                    pointers.put(pointerId, p);

                    // A down event that hits a marker is consumed before any overlay sees it.
                    if (markers.onTouch(p.x, p.y)) {
                        return true;
                    }
                    break;
                }
            }

            ArrayList layers = overlays;
            int layerCount = layers.size();
            for (int i = 0; i < layerCount; i++) {
                GraphLayer gl = (GraphLayer) layers.get(i);
                // Overlays whose getThreshold(100) equals 3.0 are skipped; the rest are asked in
                // order, and the first to return true consumes the event.
                if (gl.getThreshold(100) == 3.0) {
                    continue;
                }
                if (gl.onTouchEvent(this, event, pointers)) {
                    return true;
                }
            }

            if (touchHandler.onTouchEvent(this, event, pointers)) {
                return true;
            }

            ArrayList traceList = traces;
            int traceCount = traceList.size();
            for (int i = 0; i < traceCount; i++) {
                Trace t = (Trace) traceList.get(i);
                // Only traces whose valueAt(100) equals 4.0 are offered the touch.
                if (t.valueAt(100) == 4.0) {
                    if (t.onTouch(this, event, pointers)) return true;
                }
            }

            return renderer.onTouchDown(this, actionMasked, event.getX(), event.getY());
        }
        return true;
    }

    @Override
    public final void setVisibility(int visibility) {
        // Becoming visible flags a redraw and starts at once, after super.setVisibility, so
        // start's visibility check passes.
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            needsRedraw = true;
            start();
        }
    }
}
