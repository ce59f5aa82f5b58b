/*
 * Shows a reading as digits in the fixed form "000.000", with a bar of 41 ticks below it lit in
 * proportion to value over range. onMeasure keeps the view at its aspect ratio. onSizeChanged
 * sizes the digit font, padding, tick shapes, scale label and overscale text from the new width.
 * setValue truncates the reading to a number of decimals set by scaleLabels.scaleIndex. onDraw
 * paints the digits, the optional label and overscale text, and then the ticks. Negative readings
 * are shown as their magnitude in DEFAULT_COLOR.
 */
package com.mideto.hscope.graph;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.mideto.AttributeIds;
import com.mideto.ChartView;
import com.mideto.DisplaySettings;
import com.mideto.DrawUtils;
import com.mideto.GraphPaintState;
import com.mideto.VoltScaleLabel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class VoltLCDView extends ChartView {

	/**
	 * Template tick shapes: heights are set in onSizeChanged, and each frame moves them from the
	 * left edge along the bar.
	 */
	public RectF tickRect, majorTickRect;
	public Rect textBounds;
	public Paint textPaint2;
	public DecimalFormat format;
	public volatile double value;
	/**
	 * Full-scale value: a reading of this magnitude lights all 41 ticks.
	 */
	public volatile double range;
	public VoltScaleLabel scaleLabels;
	public GraphPaintState overscale;
	public short tickCount;
	public short tickIndex;
	/**
	 * Holds the vertical room under the digits in onSizeChanged, and the horizontal step between
	 * ticks in onDraw.
	 */
	public float tickSpacing;

	/**
	 * Width-to-height ratio used by onMeasure, read from pairAttrs indexes 1 and 0, with a default
	 * of 4:3.
	 */
	public int aspectWidth;
	public int aspectHeight;

	public static final int DEFAULT_COLOR = Color.rgb(0xb3, 0x59, 0x59);

	public VoltLCDView(Context context){
		super(context);
		this.aspectWidth = 4;  // Default is 4:3.
		this.aspectHeight = 3;
		initViews();
	}

	public VoltLCDView(Context context, AttributeSet attrs){
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, AttributeIds.pairAttrs);
		this.aspectWidth = a.getInt(1, 4);  // Default is 4:3.
		this.aspectHeight = a.getInt(0, 3);
		a.recycle();
		initViews();
	}

	public VoltLCDView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, AttributeIds.pairAttrs);
		this.aspectWidth = a.getInt(1, 4);  // Default is 4:3.
		this.aspectHeight = a.getInt(0, 3);
		a.recycle();
		initViews();
	}

	public final void initViews(){
		textBounds = new Rect();
		textPaint2 = DrawUtils.makeViewTextPaint(this, Color.LTGRAY, "alarm_clock.ttf", 10.0F, 255);
		DecimalFormatSymbols fs = new DecimalFormatSymbols(Locale.getDefault());
		// Fixing the separators keeps the output the same in every locale; "000.000" always has
		// three integer digits, e.g. 2.5 gives "002.500".
		fs.setDecimalSeparator('.');
		fs.setGroupingSeparator(',');
		format = new DecimalFormat("000.000", fs);
		value = 2.5;
		range = 5;
		scaleLabels = new VoltScaleLabel(this, format);
		overscale = new GraphPaintState(this);
		tickRect = new RectF();
		majorTickRect = new RectF();
	}

	/**
	 * Fits the largest box of the aspect ratio inside the given sizes. Example: 400x200 at 4:3
	 * gives a height of 300, which is over 200, so the box becomes 266x200. The spec modes are not
	 * consulted.
	 */
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
		int originalHeight = MeasureSpec.getSize(heightMeasureSpec);

		int calculatedHeight = originalWidth * aspectHeight / aspectWidth;
		int finalWidth, finalHeight;
		if (calculatedHeight > originalHeight) {
			finalWidth = originalHeight * aspectWidth / aspectHeight;
			finalHeight = originalHeight;
		} else {
			finalWidth = originalWidth;
			finalHeight = calculatedHeight;
		}

		super.onMeasure(
			MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY),
			MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY));
	}

	@Override
	public final void onSizeChanged(int width, int height, int old_width, int old_height) {
		super.onSizeChanged(width, height, old_width, old_height);
		if (getWidth() > 0) {
			// The digit font is scaled so "000.000" fills 90 percent of the width.
			DrawUtils.setTextSizeToWidth(textPaint2, getWidth() * 0.9f, "000.000");
			textPaint2.getTextBounds("000.000", 0, 7, textBounds);
			// Padding is 5 percent of the width on the left, top and right, and 10 percent of the
			// height at the bottom.
			setPadding((int) (getWidth()*0.05f), (int) (getWidth()*0.05f), (int) (getWidth()*0.05f), (int) (getHeight()*0.1f));
			widthScale	= getWidth() - getPaddingLeft() - getPaddingRight();
			heightScale = getHeight() - getPaddingTop() - getPaddingBottom();
			bottomPad	= getHeight() - getPaddingBottom();
			leftPad		= getPaddingLeft();
			rightPad		= getPaddingLeft() + widthScale;
			tickSpacing = heightScale - getPaddingBottom() - textBounds.height();
			// Each tick is widthScale/82 wide, half of the widthScale/41 step used in onDraw;
			// minor ticks are 40 percent and major ticks 80 percent of the room under the digits.
			tickRect.set(0, 0, widthScale / 82.0F, tickSpacing * 0.4f);
			majorTickRect.set(0, 0, widthScale / 82.0F, tickSpacing * 0.8f);

			Rect dot = new Rect();
			textPaint2.getTextBounds(".", 0, 1, dot);
			// Scale label placed under the digits
			VoltScaleLabel labels = scaleLabels;
			float labelLeft = getPaddingLeft();
			float labelTop = getPaddingTop() + textBounds.height();
			float digitsWidth = textBounds.width();
			// The dot's width is stored on the label, and the label text is fitted to 80 percent
			// of this per-character width.
			float charWidth = (digitsWidth - (labels.dotWidth = dot.width())) / 6.1F;
			Paint labelPaint = labels.paint;
			DrawUtils.setTextSizeToWidth(labelPaint, charWidth * 0.8F, "ERR\u00b10");
			labelPaint.getTextBounds("ERR\u00b10", 0, 5, labels.textBounds);
			labels.bounds.set(labelLeft, labelTop, digitsWidth + labelLeft, 1.0F + labelTop);
			labels.updateLabel();
			// Overscale text placed in the top padding
			GraphPaintState over = overscale;
			// The overscale text is 70 percent of the top padding tall, with its baseline at 85
			// percent of it.
			DrawUtils.setTextSizeToHeight(over.linePaint, over.view.getPaddingTop() * 0.7F, "OVERSCALE");
			over.linePaint.getTextBounds("OVERSCALE", 0, 6, over.bounds);
			over.point.set(over.view.widthScale / 2.0F, over.view.getPaddingTop() * 0.85F);
		}
		requestLayout();
		invalidate();
	}

	public final void setValue( double newValue ) {
		// Truncates toward zero to scaleIndex-2 decimals; with scaleIndex 5, 1.23456 becomes
		// 1234.56, then 1234, then 1.234.
		value = (long) (newValue*Math.pow(10,scaleLabels.scaleIndex-2))/ Math.pow(10,scaleLabels.scaleIndex-2);
		requestLayout();
		invalidate();
	}

	@Override
	public final void onDraw(Canvas canvas) {
		String s;
		// In the layout editor only the number is drawn, at x 0.
		if (isInEditMode()) {
			s = format.format(value);
			canvas.drawText(s, 0, getPaddingTop()+textBounds.height(), textPaint2);
			return;
		}
		// Colours are set every frame because the negative branch and the unlit ticks overwrite
		// them.
		if (DisplaySettings.getInstance().whiteBackground) {
			textPaint.setColor(Color.BLACK);
			textPaint2.setColor(Color.BLACK);
		} else {
			textPaint.setColor(Color.LTGRAY);
			textPaint2.setColor(Color.LTGRAY);
		}
		if (value < 0) {
			textPaint.setColor(DEFAULT_COLOR);
			textPaint2.setColor(DEFAULT_COLOR);
			s = format.format(-value);
			canvas.drawText(s, getPaddingLeft(), getPaddingTop()+textBounds.height(), textPaint2);
		} else {
			s = format.format(value);
			canvas.drawText(s, getPaddingLeft(), getPaddingTop()+textBounds.height(), textPaint2);
		}

		Paint p = scaleLabels.paint;
		if (scaleLabels.scaleIndex <= 5) {
			canvas.drawLines(scaleLabels.linePoints, p);
			canvas.drawText(scaleLabels.label, scaleLabels.labelPosition.x, scaleLabels.labelPosition.y, p);
		}
		if (overscale.enabled) {
			canvas.drawText("OVERSCALE", overscale.point.x, overscale.point.y, overscale.linePaint);
		}

		// Both shapes go back to the left edge, bottom-aligned, since the previous frame moved
		// them along.
		tickRect.offsetTo(leftPad, bottomPad-tickRect.height());
		majorTickRect.offsetTo(leftPad, bottomPad-majorTickRect.height());
		// Example: value 2.5 over range 5 gives 20.5, so 20 ticks are lit; a range of 0 gives
		// infinity, which is capped at 41.
		tickCount = (short) Math.min(Math.abs(value*41.0/range), 41.0);
		if (tickCount>41) tickCount=41;
		tickSpacing = widthScale/41.0F;
		for (tickIndex = 0; tickIndex<tickCount; ++tickIndex){
			// Ticks 0, 10, 20, 30 and 40 are major.
			if (tickIndex%10 == 0) { // Major tick.
				canvas.drawRect(majorTickRect, textPaint2);
			} else {
				canvas.drawRect(tickRect, textPaint2);
			}
			majorTickRect.offset(tickSpacing,0);
			tickRect.offset(tickSpacing, 0);
		}
		// The remaining ticks, up to 41, continue from tickIndex in dark gray.
		textPaint2.setColor(Color.DKGRAY);
		for (; tickIndex<41; ++tickIndex){
			if (tickIndex%10 == 0) { // Major tick.
				canvas.drawRect(majorTickRect, textPaint2);
			} else {
				canvas.drawRect(tickRect, textPaint2);
			}
			majorTickRect.offset(tickSpacing, 0);
			tickRect.offset(tickSpacing, 0);
		}
	}
}
