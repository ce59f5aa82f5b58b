/*
 * Chart overlay that draws numbered vertical time markers as flags and lets the user drag them
 * along the bottom strip of the view. A marker stores its position as a time value, and each draw
 * turns it into a screen x that touch hit-testing later reads. Dropping a marker on the horizontal
 * handle deletes it. formatLabel writes the positions out as an XML overlay element. ChartView
 * events re-lay out the settings button and re-apply the text size and colours.
 */
package com.mideto;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.mideto.hscope.App;
import com.mideto.hscope.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MarkerOverlay2 extends GraphLayer implements ScopeUpdateCallback {
    public static final int KIND_NONE = 0;
    private final static int topGradient = Color.rgb(51, 51, 51);
    /**
     * Raw list of Marker, re-sorted on every drag move, so list order is time order and fixes the
     * 1-based label each marker gets.
     */
    public List markers;
    /**
     * Set by a touch-down hit and read on move and release; it only means something while dragging
     * is true.
     */
    public Marker selectedMarker = null;
    public final Paint labelPaint;
    public final Path markerPath;
    public final Paint strokePaint;
    public final Paint markerPaint;
    /**
     * True from a touch-down that hits a marker until the next up, cancel or pointer-up; while
     * true, onTouchEvent reports events as consumed.
     */
    public boolean dragging = false;
    public final ShapeView settingsButton;

    public class Marker {
        /**
         * Position on the time axis, turned into pixels by timeToX on each draw.
         */
        public float ratio;
        /**
         * Cached pixel x from the last draw; touch hit tests use it, so they match what was last
         * drawn on screen.
         */
        public float screenX;

        public Marker(float offset) {
            this.ratio = offset;
        }
    }

    public MarkerOverlay2(ChartView chartLayout) {
        labelPaint = DrawUtils.makePaint(Color.LTGRAY, Paint.Style.FILL, 1, 255);
        // A white background forces white labels here, and applyColors below sets the final
        // colours anyway.
        if (DisplaySettings.getInstance().whiteBackground) {
            labelPaint.setColor(0xFFFFFFFF);
        }
        labelPaint.setTextSize(DisplaySettings.getSetting(13));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        markerPath = new Path();
        strokePaint = DrawUtils.makePaint(Color.WHITE, Paint.Style.FILL, 1, 255);
        //using markerPaint for the settings icon fill and marker line
        markerPaint = DrawUtils.makePaint(Color.WHITE, Paint.Style.FILL, 1, 255);
        settingsButton = new ShapeView(R.drawable.btn_settings_2);
        settingsButton.setPaints(markerPaint, strokePaint, null);
        settingsButton.visible = false;
        markers = new ArrayList<>();
        selectedMarker = null;
        // With a null chart layout no listener is registered, so layout, theme and teardown events
        // never reach onEvent.
        if(chartLayout != null) chartLayout.addListener(this);
        // Runs last, so its colours replace the ones the paints were created with.
        applyColors();
    }

    @Override
    public void onAttach(ScopeView state) {
        // Places the settings button before the overlay is registered, so its first draw already
        // has bounds.
        layoutButton(state);
        state.addOverlay(this);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void drawBackground(ScopeView state, Canvas canvas) {
	    // With no markers nothing is drawn, the settings button included.
	    if(markers != null && !markers.isEmpty()) {
            canvas.save();
            // Clips to the plot area, from the left and top padding across to the view width and
            // down to bottomPad, so flags past the edges are cut off.
            canvas.clipRect(state.leftPad, state.topPad, state.getWidth(), state.bottomPad);
            if (dragging) {
                state.drawBorders(canvas);
            }
            state.textPaint.setTextAlign(Paint.Align.CENTER);
            Iterator it = markers.iterator();
            int index = 1;
            while (it.hasNext()) {
                Marker marker = (Marker) it.next();
                // Recomputed every frame, so markers follow zoom and pan without any change to
                // ratio.
                marker.screenX = state.timeToX(marker.ratio);
                state.drawVLine(canvas, 0, state.bottomPad, marker.screenX);
                markerPath.reset();
                // Flag triangle: it starts a setting-14 offset left of the line at the top pad,
                // points 4 textHeights to the right, 2 textHeights down, and closes 4 textHeights
                // down; with textHeight 10 the tip sits 40 px right of the line.
                markerPath.moveTo(marker.screenX - DisplaySettings.getSetting(14), state.topPad);
                markerPath.lineTo(marker.screenX + state.textHeight * 4, state.topPad + state.textHeight * 2);
                markerPath.lineTo(marker.screenX - DisplaySettings.getSetting(14), state.topPad + state.textHeight * 4);
                markerPaint.getColor();
                canvas.drawPath(markerPath, markerPaint);
                // Numbers from 1 in sorted order, drawn 1.4 textHeights right of the line and 2.5
                // textHeights below the top pad, inside the flag.
                canvas.drawText("" + index, (float) (marker.screenX + (state.textHeight * 1.4)), (float) (state.textHeight * 2.5 + state.topPad), labelPaint);
                state.drawShape(canvas, marker.screenX, state.bottomPad, markerPaint);
                index++;
            }
            settingsButton.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(ScopeView state, MotionEvent event, SparseArray map) {
        // The map must hold a PointF for this pointer id; the cases below are MotionEvent's down
        // (0), pointer-down (5), up (1), cancel (3), pointer-up (6) and move (2).
        int activePointerId = event.getPointerId(event.getActionIndex());
        switch (event.getActionMasked()) {
            case 0:
            case 5:
                float x = ((PointF) map.get(activePointerId)).x;
                float y = ((PointF) map.get(activePointerId)).y;
                // A press on the settings button is consumed here and picks no marker.
                if(settingsButton.contains(x, y)) return true;
                // Only presses in the bottom tenth of the view can pick a marker; with a height of
                // 1000, y must be above 900.
                if (!dragging && y > state.getHeight() * 0.9) {
                    Iterator it = markers.iterator();
                    while (it.hasNext()) {
                        Marker marker = (Marker) it.next(); 
                        // Hit window is 48 dp either side of the drawn line; the loop does not
                        // stop at the first hit, so when windows overlap the last matching marker
                        // in list order is picked.
                        if (x > (marker.screenX - DrawUtils.dpToPx(48)) && x < (marker.screenX + DrawUtils.dpToPx(48))) {
                            selectedMarker = marker;
                            dragging = true;
                        }
                    }
                    break;
                }
                break;
            case 1: // fall through
            case 3: // fall through
            case 6:
                if (dragging) {
                    dragging = false;
                    // Releasing a marker over the horizontal handle deletes it; any other release
                    // leaves it where it was dropped.
                    if (state.isInHorizontalHandle(selectedMarker.screenX)) {
                        markers.remove(selectedMarker);
                    }
                    state.postInvalidate();
                    return true;
                }
                break;
            case 2:
                if (dragging) {
                    // The dragged marker takes the time under the acting pointer's x.
                    selectedMarker.ratio = (float)state.pixelToTime(((PointF) map.get(activePointerId)).x);
                    // Re-sorting after each move keeps the labels in time order as markers pass
                    // each other.
                    Collections.sort(markers, new SortComparator(2));
                    state.postInvalidate();
                    break;
                }
                break;
        }
        // Events are reported as consumed only while a drag is active.
        return dragging;
    }

    @Override
    public double getThreshold(int type) {
        switch (type) {
            case 100: return 7.0;
            default: return 0;
        }
    }

    @Override
    public String formatLabel(ChannelStream stream) {
        // With no markers it returns null and writes nothing to the stream.
        if(markers == null || markers.isEmpty()) return null;
		Iterator it = markers.iterator();
		String data = " <overlay type=\"7\">\n";
		while(it.hasNext()) {
			// Truncates each ratio to four decimals: 0.123456 becomes 1234 after the int cast,
			// then 0.1234; the second coordinate is always 0.0.
			data += "  <coord>" + (int)(10000.0f * ((Marker)it.next()).ratio) / 10000.0f + ",0.0</coord>\n";
		}
		data += " </overlay>\n";
		// The stream gets exactly the text that is returned.
		stream.writeString(data);
		return data;
    }

    @Override
    public void onEvent(ChartView chartLayout, int eventType) {
        switch (eventType) {
            // Events 0 and 1 only re-place the button; event 11 also refreshes the label size and
            // colours; event 999 unregisters this overlay.
            case 0: // fall through
            case 1: // fall through
                layoutButton(chartLayout);
                break;
            case 11:
                labelPaint.setTextSize(DisplaySettings.getSetting(13));
                layoutButton(chartLayout);
                applyColors();
                break;
            case 999:
                chartLayout.removeListener(this);
                break;
        }
    }

    @Override
    public void onScaleChanged(int scaleId, int progress) {
        // Only scale id 14 affects this overlay, and it sets the stroke width to the progress
        // value.
        if(scaleId != 14) return;
        strokePaint.setStrokeWidth(progress);
    }

    public void layoutButton(ChartView state) {
        // Puts the button in the bottom-right corner of the plot, inset by the padding: with
        // leftPad 50, width 500, size 40 and padding 10, it spans x 500 to 540.
        float chartHeight = state.heightScale;
        float chartWidth = state.widthScale;
        float totalLeftPad = state.leftPad;
        float totalTopPad = state.topPad;
        int buttonSize = DisplaySettings.getSetting(30);
        int buttonPadding = DisplaySettings.getSetting(32);
        settingsButton.setBounds(totalLeftPad + chartWidth - buttonSize - buttonPadding, totalTopPad + chartHeight - buttonSize - buttonPadding, totalLeftPad + chartWidth - buttonPadding, totalTopPad + chartHeight  - buttonPadding);
    }

    /**
     * White backgrounds get dark red markers and a grayscale button filled with the marker paint;
     * otherwise markers are pure red, the stroke uses a resource colour and the button has no fill
     * paint.
     */
    public void applyColors() {
        boolean whiteBg = DisplaySettings.getInstance().whiteBackground;
        if (whiteBg) {
            markerPaint.setColor(Color.rgb(200, 0, 0));
            strokePaint.setColor(Color.WHITE);
            labelPaint.setColor(0xFFFFFFFF);
            settingsButton.fillPaint = markerPaint;
            settingsButton.setGrayscale(true);
        } else {
            markerPaint.setColor(Color.RED);
            strokePaint.setColor(App.appContext.getResources().getColor(R.color.topMenuAutomotiveBtnBack));
            labelPaint.setColor(Config.darkTextColor);
            settingsButton.fillPaint = null;
            settingsButton.setGrayscale(false);
        }
    }
}
