/*
 * Lays out a themed panel whose children and canvas labels sit in a fixed 300-unit-wide design
 * space, scaled to the actual width. On each size change, scale is recomputed, a posted call
 * repositions the children and applyTheme picks backgrounds and colours from
 * Config.whiteBackground. onDraw paints three labels with the same scale. maxValue, recLimit and
 * the two paints are assigned by other code.
 */
package com.mideto.hscope.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import com.mideto.Config;
import com.mideto.hscope.R;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;
import com.mideto.Helpers;

public class VoltmeterMasterView extends RelativeLayout {

	public static final int INITIAL_STATE = 0;

	public boolean layoutPending;        // layout is not ready

	public Paint textPaint;                // Text paint style
	public Paint basePaint;

	public float scale;
	public int textColor;
	public int paintColor;

	public String maxValue;
	public String recLimit;

	public VoltmeterMasterView(Context context) {
		super(context);
	}

	public VoltmeterMasterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VoltmeterMasterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@RequiresApi
	public VoltmeterMasterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Each view id looked up here must exist among the descendants, because the results are used
	 * without null checks. In white mode, text and paint share Config.lightColor; in dark mode
	 * they take separate colours.
	 */
	public final void applyTheme() {
		MaterialSpinner ms = findViewById(R.id.probeSpinner);
		findViewById(R.id.csel2View);
		if (Config.getInstance().whiteBackground) {
			paintColor = textColor = Config.lightColor;
			setBackgroundResource(R.drawable.v_panel_white);
			setViewBackground(R.id.loggerCh1View, R.drawable.v_ch1_on_white);
			setViewBackground(R.id.loggerCh2View, R.drawable.v_ch2_on_white);
			setViewBackground(R.id.csel2View, R.drawable.v_channel_sel_white);
			setViewBackground(R.id.loggerLedView, R.drawable.v_logger_led_white);
			setViewBackground(R.id.loggerStopView, R.drawable.v_logger_stop_white);
		} else {
			textColor = Config.darkTextColor;
			paintColor = Config.darkPaintColor;
			setBackgroundResource(R.drawable.v_panel5);
			setViewBackground(R.id.loggerCh1View, R.drawable.v_ch1_on2);
			setViewBackground(R.id.loggerCh2View, R.drawable.v_ch2_on2);
			setViewBackground(R.id.csel2View, R.drawable.v_channel_sel2);
			setViewBackground(R.id.loggerLedView, R.drawable.v_logger_led);
			setViewBackground(R.id.loggerStopView, R.drawable.v_logger_stop);
		}
		// The spinner gets only textColor; onDraw reads paintColor later for the canvas labels.
		ms.setTextColor(textColor);
	}

	public final void setViewBackground(int viewId, int drawableId) {
		View v = findViewById(viewId);
		v.setBackgroundResource(drawableId);
	}

	/**
	 * Arguments are in design units of a 300-wide panel. For a 600px-wide view, scale is 2, so
	 * left 38 becomes a 76px margin and width 95 becomes 190px. The child's params must be
	 * RelativeLayout.LayoutParams or the cast fails.
	 */
	public final void layoutView(View v, int left, int top, int width, int height) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
		lp.setMargins((int) (left * scale), (int) (top * scale), 0, 0);
		v.setLayoutParams(lp);
		// This reads back the params object that was just set, so width and height are written
		// onto it before it is applied a second time.
		ViewGroup.LayoutParams params = v.getLayoutParams();
		params.width = (int) (width * scale);
		params.height = (int) (height * scale);
		v.setLayoutParams(params);
	}

	/**
	 * The coordinates are fixed design units, so a change of scale alone moves and resizes all
	 * seven children together.
	 */
	public final void placeChildren() {
		layoutView(findViewById(R.id.csel2View), 38, 60, 95, 110);
		layoutView(findViewById(R.id.probeSpinner), 151, 83, 108, 44);
		layoutView(findViewById(R.id.loggerCh1View), 34, 254, 82, 82);
		layoutView(findViewById(R.id.loggerCh2View), 179, 254, 82, 82);
		layoutView(findViewById(R.id.loggerLedView), 134, 278, 32, 30);
		layoutView(findViewById(R.id.loggerStopView), 108, 355, 82, 82);
		layoutView(findViewById(R.id.loggerTimeView), 100, 488, 100, 100);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// textPaint is used whenever basePaint is set, so both must be assigned before drawing
		// shows any labels.
		if (basePaint == null) {
			return;
		}

		// Sizes and anchors scale with width, and centre alignment makes each x the middle of its
		// label; x 150 is the horizontal centre of the 300-unit panel.
		textPaint.setTextSize(18 * scale);
		textPaint.setColor(paintColor);
		textPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("MAX ± " + maxValue, 205 * scale, 158 * scale, textPaint);
		textPaint.setTextSize(30 * scale);
		canvas.drawText("interval (s)", 150 * scale, 620 * scale, textPaint);
		textPaint.setTextSize(26 * scale);
		canvas.drawText(Helpers.appendTexts(new StringBuilder("REC LIMIT  "), recLimit, " H"), 150 * scale, 665 * scale, textPaint);
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Scale depends on width only, so vertical positions also follow width. A 450px-wide view
		// gives scale 1.5 and puts the bottom label's baseline at 665 * 1.5 = 997.5px.
		scale = (float) w / 300f;
		// Children are repositioned after each size change, once scale is known; posted, so the
		// next layout pass measures them (also before any draw).
		post(this::placeChildren);
		// The theme is applied again on every size change, so the current Config.whiteBackground
		// is picked up each time the panel is resized.
		applyTheme();
	}

}
