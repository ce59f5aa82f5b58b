/*
 * Draws a strip a tenth of the screen tall that shows the bound ScopeView's traces over their
 * whole X extent. It shades what lies outside the main chart's visible window and lets a finger
 * drag that window. setChart must run before layout or drawing, because it creates the controller,
 * the selection rectangle and the paints that updateLayout and onDraw use. bindChart registers the
 * view as a listener, and onEvent then schedules redraws. Each onDraw recomputes the data bounds
 * and adjusts the strip's own X limits from the first enabled trace. It then passes the window and
 * the plot rectangle to jnia and paints the traces, the overlay lines and the selection shading,
 * in that order.
 */
package com.mideto.hscope.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import com.mideto.AxisRange;
import com.mideto.ChartController;
import com.mideto.ChartView;
import com.mideto.DisplaySettings;
import com.mideto.DrawUtils;
import com.mideto.GraphLayer;
import com.mideto.GraphScaleListener;
import com.mideto.MarkerOverlay2;
import com.mideto.Trace;
import com.mideto.PrefsStore;
import com.mideto.ScopeUpdateCallback;
import com.mideto.ScopeView;
import com.mideto.hscope.R;
import com.mideto.hscope.jnia;

import java.util.ArrayList;
import java.util.List;

public class ScrollerGraphView extends ChartView implements ScopeUpdateCallback {
	public ScopeView chart;
	public ChartController viewport;
	/**
	 * Set by bindChart to the bound chart's traces list, so the strip reads the same list object
	 * the chart holds.
	 */
	public ArrayList series;

	public final ScaleGestureDetector scaleDetector;

	/**
	 * Top and bottom come from updateLayout; left and right are recomputed in each onDraw from the
	 * main chart's visible X window.
	 */
	public RectF selectionRect;
	/**
	 * Pixel distance between the finger and the selection's left edge, kept so a drag moves the
	 * window without snapping its left edge to the finger.
	 */
	public double dragOffset;
	public double lastX;

	public Paint fillPaint3;
	public Paint strokePaint2;

	public volatile boolean selectionVisible = true;
	/**
	 * Holds DisplaySettings' whiteBackground flag; true selects the white panel and the light
	 * shading.
	 */
	public boolean nightMode = false;
	public boolean dragging = false;
	/**
	 * X extent of the first enabled trace, taken as getMinimum() minus getSum().
	 */
	public double span;
	/**
	 * Set to 2 while several pointers are down; the first single-pointer event afterwards rebases
	 * dragOffset and sets it to 1.
	 */
	public int touchMode;

	public ScrollerGraphView(Context context) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context, new GraphScaleListener(this));
	}

	public ScrollerGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new GraphScaleListener(this));
	}

	public ScrollerGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		scaleDetector = new ScaleGestureDetector(context, new GraphScaleListener(this));
	}

	@Override
	public final List getSeries() {
		return series;
	}

	@Override
	public final ChartController getAxes() {
		return viewport;
	}

	/**
	 * Sizes the view to a tenth of the screen height, e.g. 1920 px gives 192 px, then rebuilds the
	 * plot area from the padding. selectionRect must already exist.
	 */
	public final void updateLayout() {
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		int screenHeight = DrawUtils.getScreenHeight();
		lp.height = screenHeight / 10;
		this.setLayoutParams(lp);

		leftPad	  = getPaddingLeft();
		topPad	  = getPaddingTop();
		// Uses the current size; the new height takes effect after the next layout, and
		// onSizeChanged then calls this method again.
		heightScale = getHeight() - getPaddingTop() - getPaddingBottom();
		widthScale	= getWidth() - getPaddingLeft() - getPaddingRight();
		bottomPad	= topPad + heightScale;
		rightPad = leftPad + widthScale;
		centerX = leftPad + widthScale / 2.0F;
		centerY = topPad + heightScale / 2.0F;

		bounds.set(leftPad, topPad, rightPad, bottomPad);

		selectionRect.top = topPad;
		selectionRect.bottom = bottomPad;

		notifyListeners(0);
	}

	public final void setChart(ScopeView chart) {
		this.chart = chart;
		// Created before bindChart, which calls setXMin and setXMax on it.
		viewport = new ChartController(this);
		viewport.fixedRange = false;
		viewport.panEnabled = false;
		selectionRect = new RectF();
		fillPaint3 = DrawUtils.makePaint(Color.WHITE, Paint.Style.FILL_AND_STROKE, 1f, 150);
		strokePaint2 = DrawUtils.makePaint(Color.RED, Paint.Style.STROKE, DisplaySettings.getSetting(14), 150);

		bindChart(chart);
		// The strip is hidden unless the "sv" preference is true.
		if (PrefsStore.getBoolean2("sv", false)) this.setVisibility(VISIBLE); else this.setVisibility(GONE);
		updateLayout();
		nightMode = DisplaySettings.getInstance().whiteBackground;
		if (nightMode) {
			this.setBackgroundResource(R.drawable.panel_square_white);
		} else {
			this.setBackgroundResource(R.drawable.panel_square);
		}
	}

	/**
	 * Any previously held chart is unregistered before this view is added to the new chart's
	 * listeners.
	 */
	public final void bindChart(ScopeView chart) {
		if (this.chart != null) {
			this.chart.removeListener(this);
		}
		this.chart = chart;
		this.chart.addListener(this);

		series = this.chart.traces;
		// Zeroing both limits lets onDraw's first-trace checks move them onto the trace extent at
		// the next draw.
		viewport.setXMin(0.0);
		viewport.setXMax(0.0);
	}

	@Override
	public final void onEvent(ChartView sender, int event) {
		// Only events 2, 6 and 7 cause a redraw, and only while the strip is visible;
		// postInvalidate allows the call from a non-UI thread.
		if (this.getVisibility() == VISIBLE) {
			switch (event) {
				case 2:
				case 6:
				case 7: this.postInvalidate(); break;
			}
		}
	}

	@Override
	public final void onDraw(Canvas canvas) {
		if (!isInEditMode()) {
		// Recompute the data bounds from the enabled series
		ChartController axes = viewport;
		List list = axes.chartView.getSeries();
		if (!list.isEmpty()) {
			// xMin and yMax start high and take the smallest getSum and getWidth, while xMax and
			// yMin start low and take the largest getMinimum and getAverage; if no trace qualifies
			// they stay at these extremes.
			axes.dataBounds.xMin = Float.MAX_VALUE;
			axes.dataBounds.xMax = -Float.MAX_VALUE;
			axes.dataBounds.yMax = Float.MAX_VALUE;
			axes.dataBounds.yMin = -Float.MAX_VALUE;
			for (Trace ser : (List<Trace>) list) {
				// A trace counts only if it is non-empty, enabled, and its valueAt(100) is exactly
				// 0.0 or 1.0.
				if (!ser.isEmpty() && ser.isEnabled() && (ser.valueAt(100) == 0.0 || ser.valueAt(100) == 1.0)) {
					if (ser.getSum() < axes.dataBounds.xMin) {
						axes.dataBounds.xMin = (float) ser.getSum();
					}
					if (ser.getMinimum() > axes.dataBounds.xMax) {
						axes.dataBounds.xMax = (float) ser.getMinimum();
					}
					// Widths at or below -99999 and averages at or above 99999 are ignored.
					if (ser.getWidth() < axes.dataBounds.yMax && ser.getWidth() > -99999.0) {
						axes.dataBounds.yMax = (float) ser.getWidth();
					}
					if (ser.getAverage() > axes.dataBounds.yMin && ser.getAverage() < 99999.0) {
						axes.dataBounds.yMin = (float) ser.getAverage();
					}
				}
			}
			// When padding is enabled, yMin is lowered by 20 percent of the Y span first, then
			// yMax is raised by 10 percent.
			if (axes.yPaddingEnabled) {
				axes.dataBounds.yMin -= axes.dataBounds.getYSpan() * 0.2;
				axes.dataBounds.yMax = axes.dataBounds.getYSpan() * 0.1 + axes.dataBounds.yMax;
			}
			// restoreView(9) runs only when the bounds differ from the copy in secondaryBounds, so
			// an unchanged extent does not reset the view on every frame.
			if (axes.dataBounds.xMin != axes.secondaryBounds.xMin || axes.dataBounds.yMin != axes.secondaryBounds.yMin
					|| axes.dataBounds.xMax != axes.secondaryBounds.xMax || axes.dataBounds.yMax != axes.secondaryBounds.yMax) {
				AxisRange last = axes.secondaryBounds;
				AxisRange data = axes.dataBounds;
				last.xMin = data.xMin;
				last.xMax = data.xMax;
				last.yMin = data.yMin;
				last.yMax = data.yMax;
				viewport.restoreView(9);
			}
		}

		// First enabled series, or the first one if none is enabled
		int first = 0;
		for (int j = 0; j < series.size(); j++) {
			if (((Trace) series.get(j)).isEnabled()) {
				first = j;
				break;
			}
		}
		// getMinimum() minus getSum() is used as the span of the first series' X extent.
		// An empty list skips the span and X limit update.
		if (!series.isEmpty()) {
		span = ((Trace) series.get(first)).getMinimum() - ((Trace) series.get(first)).getSum();
		// Example with getSum 100 and getMinimum 200, so span is 100, starting from limits 0 and
		// 0. xMin: 0 is below 100 - 33.3, so it becomes 90. xMax: 0 is below 200, so it becomes
		// 200. On the next frame neither limit triggers, so the range stays at 90..200.
		if ( viewport.getMinX(false) > ((Trace) series.get(first)).getSum() ) {
			viewport.setXMin(   ((Trace) series.get(first)).getSum());
		}
		if ( viewport.getMinX(false) < ((Trace) series.get(first)).getSum()-span/3.0 ) {
			viewport.setXMin(  ((Trace) series.get(first)).getSum()-span/10.0);
		}
		if( viewport.viewport.xMax < ((Trace) series.get(first)).getMinimum() ) {
			viewport.setXMax( ((Trace) series.get(first)).getMinimum() );
		}
		if( viewport.viewport.xMax > ((Trace) series.get(first)).getMinimum()+span/3.0 ) {
			viewport.setXMax( ((Trace) series.get(first)).getMinimum()+span/10.0 );
		}
		}
		// Selection rectangle (screen)
		selectionRect.left = timeToX(chart.touchController.getMinX(false));
		selectionRect.right = timeToX(chart.touchController.viewport.xMax);

		if (selectionRect.right > rightPad) selectionRect.right = rightPad;
		if (selectionRect.left < leftPad) selectionRect.left = leftPad;

		// The strip's own view window and plot rectangle are handed to jnia before the trace
		// drawing loop.
		jnia.setWindow((float)  viewport.getMinX(false),
			   (float)  viewport.viewport.yMin,
			   (float)  viewport.viewport.xMax,
			   (float)  viewport.viewport.yMax);
		jnia.setSize(leftPad, topPad, rightPad, bottomPad);

		int seriesCount = series.size();
		for (int j = 0; j < seriesCount; j++) {
			Trace ser = (Trace) series.get(j);
			// Traces whose valueAt(10) exceeds 3.0 are not drawn.
			if (ser.valueAt(10) > 3.0) {
				continue;
			}
			ser.drawSeries(this, canvas);
		}

		ArrayList overlays = chart.overlays;
		int overlayCount = overlays.size();
		for (int j = 0; j < overlayCount; j++) {
			GraphLayer overlay = (GraphLayer) overlays.get(j);
			if (overlay.isEnabled()) {
				// Marker overlays get one red vertical line per marker at its ratio; other
				// overlays get one line at getThreshold(200), unless that returns
				// Double.MAX_VALUE.
				if (overlay instanceof MarkerOverlay2) {
					for (Object marker : ((MarkerOverlay2) overlay).markers) {
						lastX = timeToX(((MarkerOverlay2.Marker) marker).ratio);
						canvas.drawLine((float) lastX, topPad, (float) lastX, bottomPad, strokePaint2);
					}
				} else {
					if ((lastX = overlay.getThreshold(200)) != Double.MAX_VALUE) {
						lastX = timeToX(lastX);
						canvas.drawLine((float) lastX, topPad, (float) lastX, bottomPad, strokePaint2);
					}
				}
			}
		}

		if (selectionVisible) {
			if (nightMode) {
				fillPaint3.setColor(Color.WHITE);
				fillPaint3.setAlpha(180);
			} else {
				fillPaint3.setColor(Color.BLACK);
				fillPaint3.setAlpha(100);
			}
			fillPaint3.setStyle(Paint.Style.FILL);
			canvas.drawRect(leftPad, selectionRect.top, selectionRect.left, selectionRect.bottom, fillPaint3);
			if (nightMode) {
				canvas.drawLine(selectionRect.left, selectionRect.top - DrawUtils.dpToPx(3.0F), selectionRect.left, selectionRect.bottom + DrawUtils.dpToPx(3.0F), textPaint);
			}
			canvas.drawRect(selectionRect.right, selectionRect.top, rightPad, selectionRect.bottom, fillPaint3);
			if (nightMode) {
				canvas.drawLine(selectionRect.right, selectionRect.top - DrawUtils.dpToPx(3.0F), selectionRect.right, selectionRect.bottom + DrawUtils.dpToPx(3.0F), textPaint);
			}
			fillPaint3.setColor(Color.WHITE);
			fillPaint3.setAlpha(20);
			fillPaint3.setStyle(Paint.Style.FILL);
			canvas.drawRect(selectionRect, fillPaint3);
			fillPaint3.setAlpha(150);
			fillPaint3.setStyle(Paint.Style.STROKE);
			canvas.drawRect(selectionRect, fillPaint3);
		}
		}
	}

	@Override
	public final void onSizeChanged(int width, int height, int old_width, int old_height) {
		super.onSizeChanged(width, height, old_width, old_height);
		// Recomputes the plot area and the selection height for the new size.
		updateLayout();
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Multi-touch goes only to the scale detector.
		if (event.getPointerCount() > 1) {
			touchMode = 2;
			scaleDetector.onTouchEvent(event);
			return true;
		} else {
			if (touchMode == 2){
				dragOffset = event.getX() - selectionRect.left;
				touchMode =  1;
			}
		}
		double time;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN: // second finger down
				dragging = true;
				// Example: left edge at 100 px and touch at 130 gives an offset of 30; moving to
				// 180 scrolls to the time at 150, so the left edge follows the finger.
				dragOffset = event.getX() - selectionRect.left;
				time = pixelToTime(event.getX() - dragOffset);
				chart.touchController.scrollTo(time);
				// Touching down stops any running fling on the main chart.
				chart.touchController.flingAnimator.stopTimer();
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if(dragging){
					dragging = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				dragging = true;
				time = pixelToTime(event.getX() - dragOffset);
				chart.touchController.scrollTo(time);
				break;
		}
		// Every event is consumed.
		return true;
	}

	@Override
	public final void applyTheme(boolean white_background) {
		super.applyTheme(white_background);
		nightMode = DisplaySettings.getInstance().whiteBackground;
		if (nightMode) {
			this.setBackgroundResource(R.drawable.panel_square_white);
		} else {
			this.setBackgroundResource(R.drawable.panel_square);
		}
		// strokePaint2 is null until setChart runs, hence the check; its width follows setting 14.
		if (strokePaint2 != null) strokePaint2.setStrokeWidth(DisplaySettings.getSetting(14));
	}
}
