/*
 * Controls one oscilloscope channel. It draws the channel name, the DC/AC/OFF coupling labels with
 * the current one highlighted, and an AUTO label, and it positions five child views in a 300-unit
 * design frame. initialize (or bind) must run first: it creates the rectangles and paint,
 * registers listeners with Config and FilterBank, builds the two actions and the gesture detector,
 * and starts a single background bitmap load. updateFromState (or refresh) reads visibility, name
 * and coupling from a Session. updateLayoutForMode then shrinks the view to a short strip when
 * coupling is 2 (OFF). onSizeChanged recomputes the scale, the hit rectangles, the child margins
 * and sizes, and then the theme.
 */
package com.mideto.hscope.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.view.GestureDetectorCompat;

import com.mideto.ChannelAlphaSetter;
import com.mideto.ChannelScopeAction;
import com.mideto.ChannelState;
import com.mideto.ChannelState2;
import com.mideto.ChannelFilter;
import com.mideto.ChannelTapListener;
import com.mideto.Config;
import com.mideto.DeferredTask;
import com.mideto.FilterBank;
import com.mideto.MathUtils;
import com.mideto.Session;
import com.mideto.ViewEventDispatcher;
import com.mideto.hscope.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The channel selector view, shows the state of 1 channel
 */
public class ChannelScopeView extends RelativeLayout {

	public static final int defaultState = 0;

	/**
	 * Index of the channel this view shows; it selects both the Session settings and the channel
	 * color.
	 */
	public int channelIndex;

	public ChannelScopeAction buttonLeft;
	public ChannelScopeAction buttonRight;
	public GestureDetectorCompat gestureDetector;
	public Paint textPaint;
	public float scale;
	public boolean autoVisible = true; // Highlights the AUTO label
	public boolean darkTheme;
	public String channelName;
	public int couplingMode;

	/**
	 * Both bitmaps are volatile, so a value written on another thread becomes visible to the UI
	 * thread. They are applied as the background only when non-null.
	 */
	public volatile Bitmap normalBitmap;		// normal state
	public volatile Bitmap offBitmap;			// OFF state
	/**
	 * Both initialize and updateTheme check and set this flag, so only the first of them starts
	 * the bitmap load.
	 */
	public volatile boolean loadStarted = false;
	/**
	 * Set from the current width in onSizeChanged; they stay null until initialize has run.
	 */
	public Rect channelRect, controlRect, labelRect;

	/**
	 * Creates the channel selector view
	 */
	public ChannelScopeView(Context context) {
		super(context);
	}

	public ChannelScopeView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public ChannelScopeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@RequiresApi
	public ChannelScopeView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);

	}

	/**
	 * The view's layout params must already be RelativeLayout.LayoutParams, or the cast throws.
	 * The right and bottom margins are reset to 0.
	 */
	public static void setViewMargins(View v, int left, int top) {
		// Get the view's current layout parameters
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();

		// Set the new margins
		layoutParams.setMargins(left, top, 0, 0);

		// Apply the updated layout parameters to the view
		v.setLayoutParams(layoutParams);
	}

	/**
	 * These two are aliases for initialize and updateFromState.
	 */
	public final void bind(Session s, int i) { initialize(s, i); }
	public final void refresh(Session s) { updateFromState(s); }

	// Initialize the view for the given channel
	public final void initialize(Session dataSource, int channelIndex) {
		// The rectangles are created here and filled in onSizeChanged, so initialize has to run
		// before the first size change.
		this.channelIndex = channelIndex;
		this.channelRect = new Rect();
		this.controlRect = new Rect();
		this.labelRect = new Rect();

		// Create the Paint object for the text
		int color = Color.BLACK;
		// The paint is centered horizontally, so each label is positioned at its middle x
		// coordinate.
		this.textPaint = MathUtils.makeViewTextPaint(this, color, "orbitron.ttf", 28.0f, 255);
		this.textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		this.textPaint.setTextAlign(Paint.Align.CENTER);

        setClickable(true);
		Config.addListener(new ViewEventDispatcher(this, 9));
		updateFromState(dataSource);
		this.buttonLeft = new ChannelScopeAction(this, dataSource, 0);
		this.buttonRight = new ChannelScopeAction(this, dataSource, 1);
		this.gestureDetector = new GestureDetectorCompat(getContext(), new ChannelTapListener(this, 4));
		// Child 4 starts fully transparent, but it still takes up its layout space.
		this.getChildAt(4).setAlpha(0f);
		FilterBank.getInstance().listeners.add(new ChannelAlphaSetter(this, 2));

		int channelColor = Config.getChannelColor(this.channelIndex);
		// Once a load has started, the remaining steps are skipped on later calls.
		if (this.loadStarted) return;
		this.loadStarted = true;
		ExecutorService bitmapLoader = Executors.newSingleThreadExecutor();
		bitmapLoader.execute(new DeferredTask(channelColor,1, this));
	}

	// Update the channel state from the specified settings
	public final void updateFromState(Session dataSource) {
		// The device channel takes priority. If it exists and is enabled, the view is shown and
		// AUTO follows its inverted flag. Otherwise visibility comes from the session settings and
		// AUTO is not highlighted.
		ChannelState channelFilter = dataSource.device.getChannel(channelIndex);
		ChannelState2 state = dataSource.getChannelSettings(this.channelIndex);
		boolean isVisible;
		if ((channelFilter != null) && channelFilter.enabled) {
			isVisible = true;
			this.autoVisible = channelFilter.inverted;
		} else {
			isVisible = state.enabled;
			this.autoVisible = false;
		}

		this.channelName = state.label;
		this.couplingMode = state.coupling;

		// Before the view is shown, the layout is rebuilt for the current coupling mode.
		if (isVisible) {
			updateLayoutForMode();
			this.setVisibility(VISIBLE);
		} else {
			this.setVisibility(GONE);
		}

		// postInvalidate is used so that this method can also be called from a thread other than
		// the UI thread.
		postInvalidate();
	}

	// Apply the theme colors to the child views
	public final void updateTheme() {
		// darkTheme holds Config's whiteBackground flag. When it is true, children 0 and 1 get
		// textColorLight and child 4 gets the white button background.
		this.darkTheme = Config.getInstance().whiteBackground;

		// The text colors and button background change only when children 0 and 1 are TextViews.
		if ((getChildAt(0) instanceof TextView) && (getChildAt(1) instanceof TextView)) {
			if (darkTheme) {
				((TextView) getChildAt(0)).setTextColor(Config.textColorLight);
				((TextView) getChildAt(1)).setTextColor(Config.textColorLight);
				getChildAt(4).setBackgroundResource(R.drawable.btn_dsp_on_white);
			} else {
				((TextView) getChildAt(0)).setTextColor(Config.textColorDark);
				((TextView) getChildAt(1)).setTextColor(Config.textColorDark);
				getChildAt(4).setBackgroundResource(R.drawable.btn_dsp_on);
			}
		}

		// Load the background bitmaps once
		int channelColor = Config.getChannelColor(this.channelIndex);
		// When a load has already started, the flag stops a second one, whichever method called
		// first.
		if (this.loadStarted) return;
		this.loadStarted = true;
		ExecutorService bitmapLoader = Executors.newSingleThreadExecutor();
		bitmapLoader.execute(new DeferredTask(channelColor, 1, this));
	}

	public final void updateLayoutForMode() {
		// Heights are derived from the width, so nothing is done before the first layout gives a
		// width.
		if (this.getWidth() < 1) return;

		// The view stays hidden while children, height and background change, and it is shown
		// again at the end.
		this.setVisibility(INVISIBLE);

		// Mode 2 is the one onDraw labels "OFF". It hides all five children and collapses the view
		// to a strip; any other mode shows them at full height.
		if (couplingMode == 2) {
			getChildAt(0).setVisibility(GONE);
			getChildAt(1).setVisibility(GONE);
			getChildAt(2).setVisibility(GONE);
			getChildAt(3).setVisibility(GONE);
			getChildAt(4).setVisibility(GONE);
			// The multiplication comes before the division so that the integer math keeps
			// precision. A width of 600 gives 34800 / 299 = 116 px here and 195000 / 299 = 652 px
			// in the full mode.
			this.getLayoutParams().height = 58 * this.getWidth() / 299;
			this.setLayoutParams(getLayoutParams());
			if (this.offBitmap != null)
				MathUtils.setBackgroundBitmap(this, this.offBitmap);
		} else {
			getChildAt(0).setVisibility(VISIBLE);
			getChildAt(1).setVisibility(VISIBLE);
			getChildAt(2).setVisibility(VISIBLE);
			getChildAt(3).setVisibility(VISIBLE);
			getChildAt(4).setVisibility(VISIBLE);
			this.getLayoutParams().height = 325 * this.getWidth() / 299;
			this.setLayoutParams(getLayoutParams());
			if (this.normalBitmap != null)
				MathUtils.setBackgroundBitmap(this, this.normalBitmap);
		}

		this.setVisibility(VISIBLE);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draw the channel label
		if (this.textPaint != null) {
			// Text sizes scale with the width; scale stays 0 until onSizeChanged sees a non-zero
			// width.
			this.textPaint.setTextSize(26 * this.scale);
			int textHeight = MathUtils.getTextHeight(this.textPaint);
			if (Config.isBlindMode()) {
				this.textPaint.setColor(Color.BLACK);
			} else {
				int channelDisplayColor = MathUtils.tintColor(Config.getChannelColor(this.channelIndex));
				this.textPaint.setColor(channelDisplayColor);
			}
			// The name is centered at 72 design units, with its baseline 10 units plus one text
			// height below the top.
			canvas.drawText(this.channelName, 72 * scale, 10 * scale + textHeight, this.textPaint);

			// Draw the coupling option labels
			this.textPaint.setTextSize(16 * this.scale);
			textHeight = MathUtils.getTextHeight(this.textPaint);
			// In this theme all three options are drawn dimmed first, and the current one is drawn
			// again on top in selectedColor. In the other theme only the current option is drawn.
			if (this.darkTheme) {
				this.textPaint.setColor(Config.optionColor);
				canvas.drawText("DC", 152 * this.scale, 13 * this.scale + textHeight - 1, this.textPaint);
				canvas.drawText("AC", 200 * this.scale, 13 * this.scale + textHeight - 1, this.textPaint);
				canvas.drawText("OFF", 254 * this.scale, 13 * this.scale + textHeight - 1, this.textPaint);
			}

			// Highlight the label based on the coupling mode
			if (this.darkTheme) {
				this.textPaint.setColor(Config.selectedColor);
			} else {
				this.textPaint.setColor(getResources().getColor(R.color.whitesmoke));
			}

			// A coupling value outside 0 to 2 highlights no option.
			switch (this.couplingMode) {
				case 0:
					canvas.drawText("DC", 152 * this.scale, 13 * this.scale + textHeight - 1, this.textPaint);
					break;
				case 1:
					canvas.drawText("AC", 200 * this.scale, 13 * this.scale + textHeight - 1, this.textPaint);
					break;
				case 2:
					canvas.drawText("OFF", 254 * this.scale, 13 * this.scale + textHeight - 1, this.textPaint);
					break;
			}

			this.textPaint.setTextSize(18 * this.scale);
			textHeight = MathUtils.getTextHeight(this.textPaint);

			// AUTO follows the same pattern: dimmed text only in this theme, with a highlight
			// drawn over it when autoVisible is set.
			if (this.darkTheme) {
				this.textPaint.setColor(getResources().getColor(R.color.lightgray));
				canvas.drawText("AUTO", this.scale * 70, 75 * this.scale + textHeight, this.textPaint);
			}

			if (this.autoVisible) {
				if (this.darkTheme) {
					this.textPaint.setColor(Config.selectedColor);
				} else {
					this.textPaint.setColor(getResources().getColor(R.color.whitesmoke));
				}
				canvas.drawText("AUTO", this.scale * 70, 75 * this.scale + textHeight, this.textPaint);
			}
		}
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With no width yet, nothing can be scaled, so the method returns early.
		if (this.getWidth() < 1) return;

        this.scale = this.getWidth() / 300.0f;
		updateLayoutForMode();

		// channelRect covers the left 40% and controlRect the rest; at width 300 they span x 0 to
		// 120 and 120 to 300. In OFF mode they cover the whole strip's height, otherwise only the
		// top 55 units.
		if(couplingMode == 2) {
			this.channelRect.set(0, 0, (int) (0.4f * this.getWidth()), this.getHeight());
			this.controlRect.set((int) (0.4f * this.getWidth()), 0, this.getWidth(), this.getHeight());
		} else {
			this.channelRect.set(0, 0, (int) (0.4f * this.getWidth()), (int) (55*scale));
			this.controlRect.set((int) (0.4f * this.getWidth()), 0, this.getWidth(), (int) (55*scale));
		}
		this.labelRect.set(0, (int) (56*scale), (int) (110*scale), (int) (110*scale));

		// This code expects the layout to hold at least five children in a fixed order, and it
		// places each one in design units times scale.
		View labels = getChildAt(0);
		setViewMargins(labels, (int) (115*scale), (int) (56*scale));
		MathUtils.setLayoutSize(labels, (int) (157 * scale), (int) (53 * scale));

		View displayScale = getChildAt(1);
		setViewMargins(displayScale, (int) (32*scale), (int) (122*scale));
		MathUtils.setLayoutSize(displayScale, (int) (240 * scale), (int) (52 * scale));

		View left = getChildAt(2);
		setViewMargins(left, (int) (27*scale), (int) (188*scale));
		MathUtils.setLayoutSize(left, (int) (120 * scale), (int) (50 * scale));

		View right = getChildAt(3);
		setViewMargins(right, (int) (155*scale), (int) (188*scale));
		MathUtils.setLayoutSize(right, (int) (120 * scale), (int) (50 * scale));

		View button = getChildAt(4);
		setViewMargins(button, (int) (30*scale), (int) (256*scale));
		MathUtils.setLayoutSize(button, (int) (240 * scale), (int) (48 * scale));

		// The theme is applied last, and if no bitmap load has started yet, it starts one.
		updateTheme();
	}

	/**
	 * gestureDetector is created in initialize, so touches have to come after that call.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Pass the event to the gesture detector
		return this.gestureDetector.onTouchEvent(event);
	}

}
