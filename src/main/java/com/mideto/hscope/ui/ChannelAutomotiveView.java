/*
 * Draws one scope channel as a scaled panel with its label and a DC/AC/OFF coupling indicator, and
 * switches between a short and a tall layout by coupling mode. initialize must run before the view
 * is sized, because it creates the paint and rects that onDraw and onSizeChanged use. It also
 * registers a Config listener, pulls state through updateFromState and queues a DeferredTask on a
 * background executor. updateFromState copies label and coupling from a Session and shows or hides
 * the view. updateLayoutForMode and onSizeChanged resize the panel and place its three children on
 * a 300-unit-wide design grid.
 */
package com.mideto.hscope.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mideto.ChannelState2;
import com.mideto.ChannelTapListener;
import com.mideto.Config;
import com.mideto.DeferredTask;
import com.mideto.RecordToggleAction;
import com.mideto.Session;
import com.mideto.ScopeController3;
import com.mideto.StateFlags;
import com.mideto.ViewEventDispatcher;
import com.mideto.MathUtils;
import com.mideto.hscope.R;

import java.util.concurrent.Executors;

public class ChannelAutomotiveView extends RelativeLayout {
	public final static int defaultIndex = 0;

	/**
	 * Selects both the Session and device channel read in updateFromState and the Config channel
	 * color; set by initialize.
	 */
	public int channelIndex;

	public volatile ScopeController3 channelConfig;
	/**
	 * Background applied by updateLayoutForMode in the tall (non-OFF) layout; offBitmap is used
	 * for the OFF layout, and a null bitmap leaves the background unchanged.
	 */
	public volatile Bitmap onBitmap;
	public volatile Bitmap offBitmap;
	public GestureDetector gestureDetector;
	public RecordToggleAction stateListener;

	// Rajzolás
	public int coupling;
	public String channelName;
	public Rect textBounds;
	public Rect rightBounds;
	public Paint textPaint;
	/**
	 * Width divided by 300, set in onSizeChanged; every text and child coordinate is a design
	 * value times this, so a 600 px wide view doubles them.
	 */
	public float scale;
	public boolean lightTheme;
	/**
	 * Guards against starting another DeferredTask while it is true; initialize and applyTheme
	 * both check and set it.
	 */
	public volatile boolean loading;

	// Constructors
	public ChannelAutomotiveView(Context context) {
		super(context);
	}

	public ChannelAutomotiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChannelAutomotiveView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ChannelAutomotiveView(Context context, AttributeSet attrs, int defStyleAttr,
								 int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public final void initialize(ScopeController3 srcChannel, int index) {
		channelIndex = index;
		channelConfig = srcChannel;

		// Text
		textBounds = new Rect();
		rightBounds = new Rect();
		Rect bounds1 = new Rect();
		textPaint = MathUtils.makeViewTextPaint(this, Color.BLACK, "orbitron.ttf", 28.0f, 255);
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		setClickable(true);

		Config.addListener(new ViewEventDispatcher(this, 6));
		// At this point the view usually has no width, so updateLayoutForMode returns early and
		// the real layout happens later in onSizeChanged.
		updateFromState(channelConfig);
		stateListener = new RecordToggleAction(this, defaultIndex);
		gestureDetector = new GestureDetector(getContext(), new ChannelTapListener(this, 2));

		// Bitmap háttér betöltése színnel
		int bitmapColor = Config.getChannelColor(channelIndex);

		// The flag is set before submitting, so a second call skips the submit while loading is
		// still true; each submit creates its own single-thread executor.
		if (!loading) {
			loading = true;
			Executors.newSingleThreadExecutor().execute(new DeferredTask(bitmapColor, 0, this));
		}
	}

	public final void updateFromState(Session state) {
		StateFlags otherChannel = state.device.getChannel(channelIndex);
		ChannelState2 channel = state.getChannel(channelIndex);
		// Enabled when the device-side flags report enabled; if the device entry is missing or
		// disabled, the session channel's own flag decides.
		boolean enabled = (otherChannel == null || !otherChannel.enabled) ? channel.enabled : true;

		channelName = channel.label;
		coupling = channel.coupling;

		if (enabled) {
			updateLayoutForMode();
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(GONE);
		}

		// postInvalidate queues a redraw and may be called from a non-UI thread.
		postInvalidate();
	}

	public final void applyTheme() {
		lightTheme = Config.getInstance().whiteBackground;
		// Text colors change only when the first two children are TextViews; the third child then
		// gets the themed button background.
		if (getChildAt(0) instanceof TextView && getChildAt(1) instanceof TextView) {
			if (lightTheme) {
				((TextView) getChildAt(0)).setTextColor(Config.lightTextColor);
				((TextView) getChildAt(1)).setTextColor(Config.lightTextColor);
				getChildAt(2).setBackgroundResource(R.drawable.btn_dsp_on_white);
			} else {
				((TextView) getChildAt(0)).setTextColor(Config.darkTextColor);
				((TextView) getChildAt(1)).setTextColor(Config.darkTextColor);
				getChildAt(2).setBackgroundResource(R.drawable.btn_dsp_on);
			}
		}
		int bitmapColor = Config.getChannelColor(channelIndex);

		if (!loading) {
			loading = true;
			Executors.newSingleThreadExecutor().execute(new DeferredTask(bitmapColor, 0, this));
		}
	}

	public final void updateLayoutForMode() {
		// Ha nincs méret, nincs mit számolni
		if (getWidth() < 1)
			return;

		// Hidden while the children and height change, then shown again at the end, which makes
		// the view VISIBLE even if it was INVISIBLE before.
		setVisibility(View.INVISIBLE);

		// Coupling 2 is OFF: all three children are hidden and the panel shrinks; e.g. width 299
		// gives height 58, while the tall layout at width 598 gives 460.
		if (coupling == 2) {

			getChildAt(0).setVisibility(View.GONE);
			getChildAt(1).setVisibility(View.GONE);
			getChildAt(2).setVisibility(View.GONE);

			ViewGroup.LayoutParams params = getLayoutParams();
			params.height = (getWidth() * 58) / 299; // Keep aspect ratio
			setLayoutParams(params);

			if (offBitmap != null)
				MathUtils.setBackgroundBitmap(this, offBitmap);

		} else {

			getChildAt(0).setVisibility(View.VISIBLE);
			getChildAt(1).setVisibility(View.VISIBLE);
			getChildAt(2).setVisibility(View.VISIBLE);

			ViewGroup.LayoutParams params = getLayoutParams();
			params.height = (getWidth() * 230) / 299; // Keep aspect ratio
			setLayoutParams(params);

			if (onBitmap != null)
				MathUtils.setBackgroundBitmap(this, onBitmap);

		}

		setVisibility(View.VISIBLE);
	}

	// Overrides
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (textPaint != null) {
			textPaint.setTextSize(28 * scale);
			int textY = MathUtils.getTextHeight(textPaint);
			if (Config.isBlindMode())
				textPaint.setColor(Color.BLACK);
			else
				textPaint.setColor(MathUtils.tintColor(Config.getChannelColor(channelIndex)));
			// The label is centered at x = 72 design units; with scale 2 the text size is 56 and
			// the baseline sits 20 px below the text height.
			canvas.drawText(channelName, 72 * scale, textY + (10 * scale), textPaint);
			textPaint.setTextSize((float) (16 * scale));
			textY = MathUtils.getTextHeight(textPaint);
			// In the light theme all three coupling labels are first drawn in the inactive color
			// and the active one is overdrawn; the dark theme draws only the active label, in
			// whitesmoke.
			if (lightTheme)
				textPaint.setColor(Config.lightInactiveColor);
			if (lightTheme) {
				canvas.drawText("DC", 152 * scale, textY + (13 * scale) - 1, textPaint);
				canvas.drawText("AC", 200 * scale, textY + (13 * scale) - 1, textPaint);
				canvas.drawText("OFF", 254 * scale, textY + (13 * scale) - 1, textPaint);
			}
			if (lightTheme)
				textPaint.setColor(Config.lightActiveColor);
			else
				textPaint.setColor(getResources().getColor(R.color.whitesmoke));
			// Coupling 0 marks DC, 1 marks AC and 2 marks OFF; any other value draws no marker.
			if (coupling == 0)
				canvas.drawText("DC", 152 * scale, textY + (13 * scale) - 1, textPaint);
			else if (coupling == 1)
				canvas.drawText("AC", 200 * scale, textY + (13 * scale) - 1, textPaint);
			else if (coupling == 2)
				canvas.drawText("OFF", 254 * scale, textY + (13 * scale) - 1, textPaint);
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Ha nincs méret, nincs mit számolni
		if (getWidth() < 1)
			return;

		scale = getWidth() / 300f;
		updateLayoutForMode();

		// The split is at 40% of the width; at width 300 textBounds spans 0–120 and rightBounds
		// 120–300, both 70 high, or the full height in the OFF layout.
		if (coupling == 2) {
			textBounds.set(0, 0, (int) (getWidth() * 0.4f), getHeight());
			rightBounds.set((int) (getWidth() * 0.4f), 0, getWidth(), getHeight());
		} else {
			textBounds.set(0, 0, (int) (getWidth() * 0.4f), (int) (70 * scale));
			rightBounds.set((int) (getWidth() * 0.4f), 0, getWidth(), (int) (70 * scale));
		}

		// Each child is placed by margins on the design grid; with scale 2, child 0 gets margins
		// 58,166 and size 206×96.
		View child = getChildAt(0);
		int left = (int) (29 * scale);
		int top = (int) (83 * scale);
		int width = (int) (103 * scale);
		int height = (int) (48 * scale);
		RelativeLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();
		lp.setMargins(left, top, 0, 0);
		child.setLayoutParams(lp);
		MathUtils.setLayoutSize(child, width, height);

		child = getChildAt(1);
		left = (int) (146 * scale);
		top = (int) (83 * scale);
		width = (int) (124 * scale);
		height = (int) (48 * scale);
		lp = (LayoutParams) child.getLayoutParams();
		lp.setMargins(left, top, 0, 0);
		child.setLayoutParams(lp);
		MathUtils.setLayoutSize(child, width, height);

		child = getChildAt(2);
		left = (int) (31 * scale);
		top = (int) (153 * scale);
		width = (int) (240 * scale);
		height = (int) (48 * scale);
		lp = (LayoutParams) child.getLayoutParams();
		lp.setMargins(left, top, 0, 0);
		child.setLayoutParams(lp);
		MathUtils.setLayoutSize(child, width, height);

		// Called last, so theme colors and the DeferredTask follow every size change.
		applyTheme();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Before initialize there is no detector, so touches are not consumed.
		if (gestureDetector != null)
			return gestureDetector.onTouchEvent(event);

		return false;
	}

}
