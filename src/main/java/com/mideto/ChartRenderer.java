/*
 * Draws a plot frame with an optional title, tracks scale data for up to four enabled traces, and
 * restyles its paints for a light or dark theme. The constructor registers the renderer with its
 * host and applies the initial theme. After that, the host drives it through onEvent. Layout
 * events 0 and 1 rebuild the frame rectangle and the line array that draw uses. Trace events 2 to
 * 4 refill the per-slot arrays and set changed when the slot count or the uniformity flags move.
 * Event 11 reapplies the theme. The normalize and convertToValue methods map values through the
 * origin and span of slot 1.
 */
package com.mideto;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

public class ChartRenderer implements ScopeUpdateCallback {
	/**
	 * Number of filled trace slots. After a trace event it lies between 1 and 4.
	 */
	public volatile int pointCount;
	/**
	 * True when every collected slot has the same origin, span and weight as the slot before it.
	 */
	public volatile boolean allSame;
	/**
	 * True when every collected slot has the same marker and weight as the slot before it.
	 */
	public volatile boolean uniformStep;
	public volatile int frameCount;
	public volatile double minScale;
	public volatile double maxScale;
	/**
	 * The origins, spans, colors, weights and markers arrays each hold four slots, one per
	 * collected trace, in the order they appear in host.traces.
	 */
	public volatile double[] origins;
	public volatile double[] spans;
	public volatile int[] colors;
	public volatile double[] weights;
	public volatile int[] markers;
	public volatile float[] buffer;
	public volatile boolean active;
	/**
	 * Line endpoints for drawLines, four floats per segment. It starts as one zero-length segment
	 * at the origin and becomes the four frame edges after a layout event.
	 */
	public volatile float[] linePoints;
	public volatile int textSize = 13;
	public volatile int padding = 10;
	public volatile int sampleIndex;
	public volatile int tickCount;
	public volatile double scale, timeScale;
	public final ScopeView host;
	public float plotWidth;
	public float plotBottom;
	public float plotRight;
	public float left;
	public float top;
	public int lineWidth;
	public final Paint strokePaint;
	public final Paint fillPaint;
	public Paint textPaint;
	public String title = null; 
	public String subtitle = null;
	public String unit = "";
	public String footer = "";
	public float textAscent;
	public final Paint labelPaint;
	/**
	 * Set by trace events when the slot count or either flag differs from its value before the
	 * event.
	 */
	public boolean changed;
	public final ChartStyle style;
	public double yOffset;
	public double xOffset;

	public ChartRenderer(ScopeView hostState) {
		host = hostState;
		linePoints = new float[4];
		style = new ChartStyle();
		fillPaint = MathUtils.makePaint(Color.WHITE, Paint.Style.FILL, 1.0f, 0xFF);
	    strokePaint = MathUtils.makePaint(Color.WHITE, Paint.Style.STROKE, 1.0f, 0xFF);
		textPaint = MathUtils.makePaint(Color.WHITE,Paint.Style.FILL,1.0f,0xFF);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);
		labelPaint = MathUtils.makePaint(Color.WHITE,Paint.Style.FILL,1.0f,0xFF);
		labelPaint.setTextAlign(Paint.Align.CENTER);

		minScale = 1.0;
		maxScale = 1.0;
		buffer = new float[200];

		hostState.addListener(this);
		TypedValue tv = new TypedValue();
		// Resolving with resolveRefs true leaves the small-text style's resource id in tv.data,
		// which obtainStyledAttributes then reads.
		hostState.getContext().getTheme().resolveAttribute(android.R.attr.textAppearanceSmall, tv, true);
			
		int textColor;
		try {
			TypedArray ta = hostState.getContext().obtainStyledAttributes(tv.data, new int[]{
			    android.R.attr.textColorPrimary,
			    android.R.attr.textColorSecondary,
			    android.R.attr.textSize,
			    android.R.attr.horizontalGap
			});
			// Only index 0, the primary text colour, is read. Black is used if the attribute is
			// absent or the lookup throws.
			textColor = ta.getColor(0, Color.BLACK);
			ta.recycle();
		} catch (Exception e) {
			textColor = Color.BLACK;
		}
		
		style.titleColor = textColor;
		style.valueColor = textColor;
		style.gridColor = Color.GRAY;
		style.titleSize = 20;
		style.labelSize = 20;
		style.textColor = textColor;
		style.axisSize = 20;
		style.showLabels = true;
		style.showValues = true;
		left      = 0;
		top       = 0;

		origins = new double[4];
		spans = new double[4];
		colors = new int[4];
		markers = new int[4];
		weights = new double[4];
		// The slot arrays must exist before this call because applyTheme writes into colors. It
		// also overrides the sizes and colours set above with setting 13 and the theme colours.
		applyTheme(Config.getInstance().whiteBackground);
	}

	public void draw(ScopeView renderer, Canvas canvas) {
		// After layout, the 16 floats form the left, right, top and bottom edges of the plot
		// rectangle.
		canvas.drawLines(linePoints, strokePaint);
		if (title != null &&  title.length() > 0) {
			canvas.drawText(title, renderer.centerX, renderer.baselineY, labelPaint);
		}
	}

	public final double normalize(double value) {
		// Uses slot 1 only. For example, with origin 2 and span 4, a value of 6 maps to 1.0. A
		// span of zero yields infinity or NaN under double arithmetic.
		return (value - origins[1]) / spans[1];
	}

	public double getMaxScale() {
		return maxScale;
	}

	/** Value of the second axis at screen y. */
	public final double convertToValue(float y) {
		// Maps the host's value at pixel y through slot 1's origin and span, just as normalize
		// does.
		return (host.pixelToValue(y) - origins[1]) / spans[1];
	}

	public final boolean isUsable() {
		// Requires at least two filled slots that differ in origin, span or weight.
		return !allSame && pointCount > 1;
	}

	public final void applyTheme(boolean isLight) {
		if (textPaint == null) {
			textPaint = new Paint();
		}
		float size = Config.getSetting(13);
		style.titleSize = size;
		style.axisSize = size;
		textPaint.setTextSize(size);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// The font ascent is negative above the baseline, so negating it stores a positive height.
		textAscent = -textPaint.getFontMetrics().ascent;
		if (isLight) {
			style.gridColor = 0xFFCCCCCC;
			strokePaint.setColor(Color.BLACK);
			style.valueColor = Color.BLACK;
			style.titleColor = Color.BLACK;
			style.textColor = Color.BLACK;
		} else {
			style.gridColor = 0xFF444444;
			strokePaint.setColor(Color.LTGRAY);
			style.valueColor = Color.LTGRAY;
			style.titleColor = Color.LTGRAY;
			style.textColor = Color.LTGRAY;
		}
		labelPaint.setColor(style.textColor);
		labelPaint.setTextSize(style.axisSize); 
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setFakeBoldText(true);
		// Collect the colours of up to four enabled traces
		int count = 0;
		// A trace qualifies when valueAt(100) is 0.0 and it is enabled. The early return after
		// four caps writes to the four-slot colors array. pointCount is not updated here.
		for (Trace trace : host.traces) {
			if (trace.valueAt(100) == 0.0 && trace.isEnabled()) {
				colors[count] = trace.getCount();
				if (++count == 4) {
					return;
				}
			}
		}
	}

	public final void setGridVisible(boolean visible) {
		style.showLabels = visible;
		// Resets frameCount whenever grid visibility changes.
		frameCount = 0;
	}

	@Override
	public final void onEvent(ChartView layout, int eventType) {
		switch (eventType) {
		case 0:
		case 1:
			// The frame comes from the layout's pads and scales. For example, left 10 and
			// plotWidth 300 give plotRight 310.
			left = layout.leftPad;
			top = layout.topPad;
			plotWidth = layout.widthScale;
			plotBottom = top + layout.heightScale;
			plotRight = left + plotWidth;
			linePoints = new float[] {
				    left, top,
				    left, plotBottom,
				    plotRight, top,
				    plotRight, plotBottom,
				    left, top,
				    plotRight, top,
				    left, plotBottom,
				    plotRight, plotBottom
				};
			break;
		case 2:
		case 3:
		case 4:
			// Previous values are kept so the end of this case can tell whether anything moved.
			int lastPointCount = pointCount;
			boolean prevSame = allSame;
			boolean prevStep = uniformStep;
			pointCount = 0;
			allSame = true;
			uniformStep = true;
			for (Trace trace : host.traces) {
				if (trace.valueAt(100) == 0.0 && trace.isEnabled()) {
					origins[pointCount] = trace.getScale();
					spans[pointCount] = trace.getMaximum();
					colors[pointCount] = trace.getCount();
					markers[pointCount] = (int)trace.valueAt(1);
					weights[pointCount] = 1.0;
					// Each slot is compared only with the slot before it. Because equality is
					// transitive, this still covers all slots: origins 0, 0, 1 clear allSame at
					// slot 2.
					if (pointCount > 0) {
						if (origins[pointCount] != origins[pointCount - 1] || spans[pointCount] != spans[pointCount - 1] || weights[pointCount] != weights[pointCount - 1]) {
							allSame = false;
						}
						if (markers[pointCount] != markers[pointCount - 1] || weights[pointCount] != weights[pointCount - 1]) {
							uniformStep = false;
						}
					}
					++pointCount;
					// Stops at four so the fixed four-slot arrays never overflow.
					if (pointCount == 4) {
						break;
					}
				}
			}
			// With no qualifying trace, one slot is still reported, and slot 0 keeps whatever
			// values it held before.
			if (pointCount == 0) {
				pointCount = 1;
			}
			if (pointCount != lastPointCount || prevSame != allSame || prevStep != uniformStep) {
				changed = true;
			}
			break;
		case 11:
			applyTheme(Config.getInstance().whiteBackground);
			break;
		}
	}

	/**
	 * Colours, text sizes and display flags read by the renderer when it draws.
	 */
	public final class ChartStyle {
		public int valueColor;
		public int titleColor;
		public int gridColor;
		public int textColor;
		public float axisSize;
		public float labelSize;
		public boolean showLabels;
		public boolean showValues;
		public float titleSize;
		public float labelOffset;
	}
}
