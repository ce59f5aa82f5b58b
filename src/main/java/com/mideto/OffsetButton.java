/*
 * Button shape that draws an outer rounded rectangle, with a darker inner panel on the left
 * holding the centred value text and an icon in a strip on the right. The icon strip is 1.2 times
 * the height wide. setBounds lays out all three parts and refits the text, and refreshColors
 * switches the panel and text between the white-background theme and the dark one.
 */
package com.mideto;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.appcompat.content.res.AppCompatResources;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

public class OffsetButton extends ShapeView {
	public volatile float progress = 0F;
	public final RectF innerRect;
	public final Paint innerPaint;
	public float cornerRadius2, textCenterX;
	public OffsetButton() {
		super("0.00");
		strokePaint = null;
		icon = AppCompatResources.getDrawable(MainActivity.getInstance(), R.drawable.btn_offset);
		innerRect = new RectF();
		innerPaint = MathUtils.makePaint(Color.parseColor("#111111"), Paint.Style.FILL, 1, 255);
		refreshColors();
	}
	@Override
	public final void draw(Canvas canvas) {
		if (!visible) return;
		// The inner panel is drawn only together with the outer fill, so without a fill paint the
		// button shows only text and icon.
		if (fillPaint != null) {
			canvas.drawRoundRect(bounds, cornerRadius2, cornerRadius2, fillPaint);
			canvas.drawRoundRect(innerRect, cornerRadius2, cornerRadius2, innerPaint);
		}
		if (text != null) {
			canvas.drawText(text, textCenterX, textY, textPaint);
		}
		if (icon != null) icon.draw(canvas);
	}
	@Override
	public final void setBounds(float left, float top, float right, float bottom) {
		float padding = MathUtils.dpToPx(1);
		bounds.set(left, top, right, bottom);
		// Reserves the icon strip on the right; for example, bounds 40 high leave the inner panel
		// ending 48 pixels before the right edge.
		float innerRight = (float) (right - bounds.height() * 1.2);
		innerRect.set(left+padding, top+padding, innerRight, bottom-padding);
		textX = bounds.left + bounds.width()/2;
		textCenterX = innerRect.centerX();
		cornerRadius2 = bounds.height() / 5;
		fitText();
		if (icon != null) {
			int iconRight = (int) right;
			icon.setBounds((int)(iconRight-bounds.height()*1.2), (int)top, iconRight, (int)(bottom));
		}
	}
	public final void fitText() {
		if (text != null && textPaint != null && !text.isEmpty()) {
			if (autoSize) {
				// The text is first sized to 80% of the full width, then shrunk if its measured
				// height exceeds 60% of the button height.
				MathUtils.setTextSizeToWidth(textPaint, bounds.width() * 0.8F, text);
			}
			Rect textBounds = new Rect();
			textPaint.getTextBounds(text, 0, text.length(), textBounds);
			textHeight = textBounds.height();
			if (autoSize && textHeight > bounds.height() * 0.6F) {
					MathUtils.setTextSizeToHeight(textPaint, bounds.height() * 0.6F, text);
					textPaint.getTextBounds(text, 0, text.length(), textBounds);
					textHeight = textBounds.height();
			}
			float centerY = bounds.centerY();
			// Putting the baseline half the text height below the centre centres the glyphs
			// vertically, since their bounds sit above the baseline.
			textY = centerY + textHeight / 2.0f;
		}
	}
	public final void refreshColors() {
		if (Config.getInstance().whiteBackground) {
			innerPaint.setColor(Color.WHITE);
			textPaint.setColor(Config.lightTextColor);
			setGrayscale(true);
		} else {
			innerPaint.setColor(Color.parseColor("#111111"));
			textPaint.setColor(Config.darkTextColor);
			setGrayscale(false);
		}
	}
}
