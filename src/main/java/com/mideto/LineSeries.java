/*
 * Draws a data array as a connected polyline over a precomputed grid on an Android canvas.
 * setViewport sets the screen rectangle and rebuilds the grid, and it must run before setBounds,
 * which maps data coordinates onto that rectangle and derives a scale from its width. drawData
 * uses that scale to skip samples, converts each kept sample to screen space and collects segment
 * pairs in a fixed vertex buffer.
 */
package com.mideto;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.mideto.hscope.graph.ScrollerGraphView;

public class LineSeries implements Trace {
	public float xStep;
	public float currentY;
	public float currentScreenX;
	public float lastX, lastY;
	public float minX, maxX;
	public float minY, maxY;
	public float rangeX, rangeY;
	public float centerX;
	public float scale;
	public float offsetX;
	public int height, width;
	public final RectF dataBounds;  // Data bounds
	public float[] data;
	public int pointCount;
	public int length;
	public int skipFactor;
	public int index;
	public float[] gridLines;  // Grid line coordinates
	public final RectF clipBounds = new RectF(); // Clipping rectangle
	public final Paint paint;     // Grid line paint
	public final Paint linePaint = new Paint(); // Line series paint
	/**
	 * Each segment takes four floats, and drawData stops once 17996 slots are used, so at most
	 * 4499 segments fit.
	 */
	public final float[] vertices = new float[18000];
	
	public LineSeries(Paint gridPaint) {
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setColor(Color.argb(255, 114, 150, 240));
		linePaint.setStrokeWidth(1);
		if (gridPaint == null) {
			paint = MathUtils.makePaint(Color.parseColor("#815200"), Paint.Style.FILL, 1, 255);
		} else {
			paint = gridPaint;
		}
		dataBounds = new RectF();
		// The viewport fields are still zero here, so this first grid is degenerate until
		// setViewport runs.
		setSize(5,5);
	}

	public final void setBounds(float minX, float minY, float maxX, float maxY, float offsetX, float xStep) {
		dataBounds.left = minX;
		dataBounds.top = minY;
		dataBounds.right = maxX;
		dataBounds.bottom = maxY;
		this.xStep = xStep;
		this.offsetX = offsetX;
		// Screen units per sample. For example, rangeX 1000, xStep 0.01 and a data width of 100
		// give 0.1, so drawData keeps every 10th sample.
		scale = (float) ((double) rangeX * xStep / dataBounds.width());
	}

	@Override
	public final void drawSeries(ScrollerGraphView graphView, Canvas canvas) {
		drawData(canvas);
	}
	
	@Override
	public final float[] getData() {
		return data;
	}

	@Override
	public final double getMinimum() {
		return 0;
	}

	@Override
	public final double getMaximum() {
		return 1;
	}

	@Override
	public final String getUnits() {
		return null;
	}

	@Override
	public final String getTitle() {
		return null;
	}

	@Override
	public final double getScale() {
		return 0;
	}

	@Override
	public final double getOffset() {
		return 0;
	}

	@Override
	public final double getStep() {
		return 0;
	}

	@Override
	public final double getWidth() {
		return 0;
	}

	@Override
	public final double valueAt(int i) {
		return 0;
	}

	@Override
	public final boolean isEmpty() {
		return data==null;
	}

	@Override
	public final boolean isEnabled() {
		return true;
	}

	@Override
	public final void setListener(ScopeView listener) {
	}

	@Override
	public final double getRange() {
		return 0;
	}

	@Override
	public final void setBounds(double start, double width) {
	}

	@Override
	public final float scaleValue(float value) {
		return 0;
	}

	@Override
	public final int indexOf(double x) {
		// Inverts dataX = offsetX + index * xStep and truncates toward zero. For example, x 2.55
		// with offset 0.5 and step 0.5 gives 4.
		return (int) ((x-offsetX)/xStep);
	}

	@Override
	public final double getPeak() {
		return 0;
	}

	@Override
	public final double getRms() {
		return 0;
	}

	@Override
	public final double getAverage() {
		return 0;
	}

	@Override
	public final double getSum() {
		return 0;
	}

	@Override
	public final int getCount() {
		return linePaint.getColor();
	}

	@Override
	public final boolean onTouch(ScopeView state, MotionEvent event, SparseArray markers) {
		return false;
	}

	@Override
	public final void drawMarker(ChartView chart, Canvas canvas, int id) {
		if (id == 1) drawData(canvas);
	}

	@Override
	public final void drawLabels(Canvas canvas) {
	}

	public final void setSize(int width, int height) {
		this.width  = width;
		this.height = height;
		gridLines = MathUtils.buildGridVertices(minX, minY, maxX, maxY, width, height);
	} 

	/**
	 * Key 1000 sets the stroke width and 1001 the line colour; any other key is ignored.
	 */
	public final void setPaintProperty(int key, int value) {
		switch (key) {
			case 1000:
				linePaint.setStrokeWidth(value);
				break;
			case 1001:
				linePaint.setColor(value);
				break;
		}
	}

	public final void setViewport(float minX, float minY, float maxX, float maxY) {
		clipBounds.set(minX, minY, maxX, maxY);
		this.minX = minX;
		this.minY = minY;
		this.maxX = maxX;
		this.maxY = maxY;
		rangeX = maxX - minX;
		rangeY = maxY - minY;
		centerX = rangeX / 2 + minX;
		// The grid depends on both the viewport and the size from setSize, so a change to either
		// one rebuilds it.
		gridLines = MathUtils.buildGridVertices(minX, minY, maxX, maxY, width, height);
	}

	public final void drawData(Canvas canvas) {
		float dataX, dataY;
		if (data != null) {
			lastX = 0; lastY = 0;
			skipFactor = 1;
			// Downsamples only when a sample maps to less than one screen unit. Scale 0.25 keeps
			// every 4th sample, while scale 0 or 1 and above keeps every sample.
			if (scale > 0 && scale < 1) skipFactor = (int)(1 / scale);
			length = data.length;
			pointCount = 0;
			for (index = 0; index < length; index += skipFactor) {
				if (pointCount >= vertices.length-4) break;
				if (index < 0) continue;
				if (index >= data.length) break;
				dataX = offsetX + index * xStep;
				currentY = data[index];
				// Linear map from data to screen. For example, left 0, width 100, viewport 0..1000
				// and dataX 25 give screen x 250; y maps the same way from top and height onto
				// minY..maxY.
				currentScreenX = (float) (minX + ((double) dataX - dataBounds.left) * rangeX / dataBounds.width());
				dataY = (float) (minY + ((double) currentY - dataBounds.top) * rangeY / dataBounds.height());
				// The first sample, and any sample left of the viewport, only seeds the previous
				// point, so the first stored segment starts at the last point off-screen.
				if (currentScreenX < minX || index == 0) {
					lastX = currentScreenX; lastY = dataY;
					continue;
				}
				vertices[pointCount++] = lastX;
				vertices[pointCount++] = lastY;
				vertices[pointCount++] = currentScreenX;
				vertices[pointCount++] = dataY;
				// The first segment past the right edge is still stored so the line reaches the
				// border, and clipping trims it.
				if (currentScreenX > maxX) break;
				lastX = currentScreenX; lastY = dataY;
			}
			canvas.drawLines(gridLines, paint); // Draw the grid lines
			if (pointCount > 1) {
				// Save and restore keep the viewport clip from affecting anything drawn after the
				// series.
				canvas.save();
				canvas.clipRect(clipBounds);
				canvas.drawLines(vertices, 0, pointCount, linePaint);
				canvas.restore();
			}
		}
	}
}
