/*
 * Draws a horizontal bar whose filled fraction and hue follow value between minValue and maxValue.
 * The inherited text is drawn twice: white over the coloured fill, then in the fill colour over
 * the white remainder. resetRange sets the range and hue state that draw reads.
 */
package com.mideto.hscope.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.mideto.DrawUtils;

public class SignalProgressView extends SimpleTextView {

	public Paint fillPaint;
	public final float[] hsvColor = new float[3];

	public double minValue, maxValue, value;

	/**
	 * Saturation 1 and brightness 0.7 stay fixed, and draw rewrites only the hue at index 0. The
	 * default range runs from 0 down to -100, so a value of -50 fills half the width.
	 */
	public final void resetRange() {
		hsvColor[0] = 130;
		hsvColor[1] = 1;
		hsvColor[2] = 0.7f;

		minValue = 0;
		maxValue = -100;
		invalidate();
	}
	
	public SignalProgressView(Context context) {
		super(context);
		resetRange();
	}

	public SignalProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		resetRange();
	}

	public SignalProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		resetRange();
	}

	@Override
	public final void draw(Canvas canvas) {
		// The *100 and /100 cancel, leaving a fraction; with the default range, value -75 gives
		// (-75 - 0) / (-100 - 0) = 0.75.
		double percent = (value - minValue) * 100 / (maxValue - minValue) / 100;

		if (fillPaint == null) {
			fillPaint = DrawUtils.makePaint(Color.GREEN, Paint.Style.FILL, 1.0f, 255);
		}
		// Hue falls from 130 for an empty bar to 0 for a full one; at 0.75 it is 130 - 97.5 =
		// 32.5.
		hsvColor[0] = (float) (130 - percent * 130);
		int color = Color.HSVToColor(hsvColor);
		fillPaint.setColor(color);
		fillPaint.setStyle(Paint.Style.FILL);

		// Draw left
		canvas.save();
		setTextColor(Color.WHITE);
		// The clip keeps the text drawn by super.draw inside the filled part.
		canvas.clipRect(new Rect(0, 0, (int) (getWidth() * percent), getHeight()));
		canvas.drawRect(new Rect(0, 0, (int) (getWidth() * percent), getHeight()), fillPaint);
		super.draw(canvas);	// Draw text into left part
		canvas.restore();

		// Draw right
		canvas.save();
		setTextColor(color);
		canvas.clipRect(new Rect((int) (getWidth() * percent), 0, getWidth(), getHeight()));
		fillPaint.setColor(Color.WHITE);
		canvas.drawRect(new Rect((int) (getWidth() * percent), 0, getWidth(), getHeight()), fillPaint);
		super.draw(canvas);	// Draw text into right part
		canvas.restore();

		// Outline
		fillPaint.setColor(Color.BLACK);
		fillPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), fillPaint);
	}
}
