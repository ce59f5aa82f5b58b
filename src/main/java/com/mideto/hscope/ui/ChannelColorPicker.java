/*
 * Shows a clickable circled label for a channel color. The text is the 1-based index, or "M" for
 * index 9, drawn in that channel's Config color, and onDraw strokes a circle around it with the
 * same paint. Every constructor goes through loadAttributes, which resets the index to 0, applies
 * the font and style attributes and installs a DialogClickListener.
 */
package com.mideto.hscope.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.mideto.AttributeIds;
import com.mideto.Config;
import com.mideto.ConfigFileHandler;
import com.mideto.DialogClickListener;
import com.mideto.TypefaceCache;

import java.io.File;

public class ChannelColorPicker extends AppCompatTextView {

	public final static int defaultValue = 0;
	/**
	 * Style and font codes match the integers read from the layout attributes; 0 keeps the default
	 * typeface and style.
	 */
	public final int styleBold = 1;
	public final int styleItalic = 2;
	public final int fontBender = 1;
	public final int fontBenderLight = 2;
	public final int fontOrbitron = 3;

	public int colorIndex;
	public int fontType;
	public int fontStyle;
	public ConfigFileHandler dialogListener;
	public OnColorChangedListener listener;

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	public ChannelColorPicker(Context context) {
		super(context);
		loadAttributes(null, defaultValue);
	}

	public ChannelColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(attrs, defaultValue);
	}

	public ChannelColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		loadAttributes(attrs, defStyleAttr);
	}

	public final void loadAttributes(AttributeSet attrs, int defStyle) {
		dialogListener = null;
		setColorIndex(defaultValue);
		setClickable(true);
		setGravity(Gravity.CENTER);

		// Egyedi attribútumok és formázás
		TypedArray a = getContext().obtainStyledAttributes(attrs, AttributeIds.labelAttrs,
				defStyle, 0);
		// Index 1 of labelAttrs holds the font code and index 2 the style code; both default to 0
		// when unset.
		fontType = a.getInt(1, defaultValue);
		fontStyle = a.getInt(2, defaultValue);
		a.recycle();

		if (fontType == fontBender) {
			Typeface font = TypefaceCache.getTypeface(getContext(), "fonts" + File.separator + "bender.ttf");
			applyTypeface(font);
		} else if (fontType == fontBenderLight) {
			Typeface font = TypefaceCache.getTypeface(getContext(), "fonts" + File.separator + "bender_light.otf");
			applyTypeface(font);
		} else if (fontType == fontOrbitron) {
			Typeface font = TypefaceCache.getTypeface(getContext(), "fonts" + File.separator + "orbitron.ttf");
			applyTypeface(font);
		}

		setOnClickListener(new DialogClickListener(this, 0));
	}

	public final void setColorIndex(int index) {
		colorIndex = index;
		// Index 9 shows "M"; any other index n shows n + 1, so index 2 shows "3".
		if (colorIndex == 9)
			setText("M");
		else
			setText("" + (colorIndex + 1));
		setTextColor(Config.getChannelColor(colorIndex));
	}

	public final void applyTypeface(Typeface font) {
		if (fontStyle == styleBold)
			setTypeface(font, Typeface.BOLD);
		else if (fontStyle == styleItalic)
			setTypeface(font, Typeface.ITALIC);
		else
			setTypeface(font);

		setIncludeFontPadding(false);
	}

	public final void updateStrokeWidth(int strokeWidth) {
		getPaint().setStrokeWidth(strokeWidth);
		// Reapplies the current index, which resets the text and color after the stroke width
		// changes.
		setColorIndex(colorIndex);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The text is filled first, then the same paint switches to STROKE for the circle, so the
		// ring takes the text color and stroke width; a 90×60 view gets a ring of radius 30
		// centered at (45,30).
		getPaint().setStyle(Paint.Style.FILL);
		super.onDraw(canvas);

		getPaint().setStyle(Paint.Style.STROKE);
		int centerX = getWidth() / 2;
		int centerY = getHeight() / 2;
		canvas.drawCircle(centerX, centerY, (float) getWidth() / 3, getPaint());
	}
}
