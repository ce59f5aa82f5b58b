/*
 * Shows a message box in one of three modes: info text, a percentage progress line, or a yes/no
 * query with two touch regions. showMessage picks theme colours, can move the box over a given
 * row, stores the message and mode, and makes the view visible. updateProgress rebuilds the shown
 * text from progress and total. Showing the view, or attaching it while visible, starts a Timer
 * that runs a PollTask every 25 ms, and hiding or detaching cancels it. onSizeChanged sizes the
 * text and splits the lower area into the two button regions.
 */
package com.mideto.hscope.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.mideto.Config;
import com.mideto.Helpers;
import com.mideto.PaintUtils;
import com.mideto.PollTask;
import com.mideto.ShapeView;
import com.mideto.TypefaceCache;
import com.mideto.ViewHandler;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

import java.io.File;
import java.util.Timer;

public class WarningViewProgress extends FrameLayout {

	// Views to show
	private static final int INFO = 0;	// Info
	private static final int PROGRESS = 1;	// Progress
	private static final int QUERY = 2;	// Query

	// General
	public long timestamp;
	/**
	 * These fields are volatile so that writes made on one thread are seen by readers on another.
	 */
	public volatile int state;
	public volatile String message;
	public volatile String displayText;
	public Timer timer;
	public final ViewHandler uiHandler = new ViewHandler(this);

	// QUERY
	public ShapeView yesButton;
	public ShapeView noButton;

	// PROGRESS
	public volatile int progress;
	public volatile int total;
	public volatile long lastUpdate;
	public String subText;

	// Drawing
	public Paint textPaint;    // Text paint style
	public Paint subPaint;    // Sub-text paint style
	public Rect textBounds;    // Text bounds
	public Rect subTextBounds;    // Sub-text bounds

	public int textX;
	public int textY;
	/**
	 * Records when the view last became visible.
	 */
	public long showTime;


	public WarningViewProgress(Context context) {
		super(context);
		setupPaints();
	}

	public WarningViewProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupPaints();
	}

	public WarningViewProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupPaints();
	}

	/**
	 * Every constructor calls this method. The view starts out visible, so the final setVisibility
	 * call takes the override's hide branch, which finds no timer yet and leaves the view
	 * invisible until showMessage. Both paints start at size 14 and are resized in onSizeChanged.
	 */
	public final void setupPaints() {
		Paint.Style style = Paint.Style.FILL;

		message = "";
		subText = "";

		textPaint = PaintUtils.createPaint(Color.WHITE, 180);
		// The font is skipped in the layout editor's preview, where isInEditMode is true.
		if (!isInEditMode()) {
			textPaint.setTypeface(TypefaceCache.getTypeface(getContext(), "fonts" + File.separator + "bender.ttf"));
		}
		textPaint.setTextSize(14);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);

		subPaint = PaintUtils.createPaint(Color.WHITE, 180);
		if (!isInEditMode()) {
			subPaint.setTypeface(TypefaceCache.getTypeface(getContext(), "fonts" + File.separator + "bender.ttf"));
		}
		subPaint.setTextSize(14);
		subPaint.setAntiAlias(true);
		subPaint.setTextAlign(Paint.Align.CENTER);

		textBounds = new Rect();
		subTextBounds = new Rect();

		// For progressbar
		progress = 0;
		total = 0;

		// Buttons
		yesButton = new ShapeView("YES");
		// Both buttons share textPaint, so colour and size changes made in showMessage and
		// onSizeChanged apply to their labels too.
		yesButton.setTextPaint(textPaint);
		yesButton.strokePaint = null;
		noButton = new ShapeView("NO");
		noButton.setTextPaint(textPaint);
		noButton.strokePaint = null;

		setVisibility(View.INVISIBLE);
	}

	// -1 advances the progress by one step
	public final void updateProgress(int progress) {

		// With no total, as in info and query modes, progress is ignored, which also keeps the
		// division below from running with zero.
		if (total == 0) return;

		if (progress == -1) {
			this.progress = this.progress + 1;
		} else {
			this.progress = progress;
		}

		// The integer percentage rounds down: progress 7 of total 9 gives 700 / 9 = 77.
		displayText = message + " (" + (this.progress * 100) / total + "%) ...";

		requestLayout();
		invalidate();
	}

	/**
	 * type selects the mode (0 info, 1 progress, 2 query), and maxValue is used only for progress.
	 * An unknown type leaves displayText and total unchanged but still shows the view.
	 */
	public final void showMessage(int type, boolean transparent, String message, int maxValue, Rect rowRect) {

		// Select background style
		if (Config.getInstance().whiteBackground && !transparent) {
			setBackgroundResource(R.drawable.warning_box_light2);
			textPaint.setColor(Config.lightColor);
			subPaint.setColor(Config.lightColor);
		} else {
			setBackgroundResource(R.drawable.warning_box);
			textPaint.setColor(Config.darkTextColor);
			subPaint.setColor(Config.darkTextColor);
		}

		// Align vertically to selected row
		if (rowRect != null) {
			View parent = (View) this.getParent();

			// The box is centred in the parent's area inset by rowRect's four values, read as
			// distances from each edge. A parent 800 wide, with left and right insets of 100 and a
			// 200-wide box, gives left = 100 + (800 - 100 - 100 - 200) / 2 = 300. The box's
			// current size is used, which is 0 before its first layout.
			int left = rowRect.left + (parent.getWidth() - rowRect.left - rowRect.right - this.getWidth()) / 2;
			int top = rowRect.top + (parent.getHeight() - rowRect.top - rowRect.bottom - this.getHeight()) / 2;
			RelativeLayout.LayoutParams dlgParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			dlgParams.setMargins(left, top, 0, 0);
			this.setLayoutParams(dlgParams);
		}

		this.message = message;
		state = type;

		switch (state) {
			case INFO:
				displayText = Helpers.appendTexts(new StringBuilder(), this.message, " ...");
				total = 0;
				break;

			case PROGRESS:
				// updateProgress(0) overwrites this text at once after total is set; only a
				// maxValue of 0 leaves it in place.
				displayText = Helpers.appendTexts(new StringBuilder(), this.message, " (0%) ...");
				total = maxValue;
				updateProgress(0);
				break;

			case QUERY:
				displayText = this.message;
				total = 0;
				break;
		}

		requestLayout();
		invalidate();
		setVisibility(View.VISIBLE);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The baseline sits just below the middle: for height 200 and text bounds 20 high, textY =
		// 100 + 6 + 20 = 126.
		textY = (int) (getHeight() / 2 + getHeight() * 0.03f + textBounds.height());
		canvas.drawText(displayText, textX, textY, textPaint);

		if (state == QUERY) {
			// Draw buttons
			yesButton.draw(canvas);
			noButton.draw(canvas);

		} else {
			// Draw subtext
			textY += textBounds.height() * 0.9f + subTextBounds.height();
			System.currentTimeMillis();
			canvas.drawText(subText, textX, textY, subPaint);
		}
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (getWidth() > 0) {
			textX = getWidth() / 2;

			// The main text is sized from the message plus a (99%) suffix, the longest progress
			// form, with 0.112 of the height as the limit. It uses whatever message is set at
			// resize time.
			String mtext = Helpers.appendTexts(new StringBuilder(), message, " (99%) ...");
			PaintUtils.fitTextSize(textPaint, (int) (getHeight() * 0.112f), mtext);
			textPaint.getTextBounds(mtext, 0, mtext.length(), textBounds);
			mtext = "00 / 00";
			PaintUtils.fitTextSize(subPaint, (int) (getHeight() * 0.14f), mtext);
			subPaint.getTextBounds(mtext, 0, mtext.length(), subTextBounds);

			textY = (int) (getHeight() / 2 + getHeight() * 0.03f + textBounds.height());
			// The yes region is the right half and the no region the left half, both running from
			// the text baseline to the bottom.
			yesButton.setBounds(textX, textY, getWidth(), getHeight());
			noButton.setBounds(0, textY, textX, getHeight());
		}
		requestLayout();
		invalidate();
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		boolean handled = super.onTouchEvent(event);
		// In query mode, a press on yes dispatches command 2000 and leaves the box shown. Any
		// other press, on the no region or elsewhere, hides it.
		if (state == QUERY) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					if (yesButton.contains(event.getX(), event.getY())) {
						MainActivity.dispatchCommand(2000);
					} else {
						setVisibility(View.GONE);
					}
					break;
			}
		}
		return handled;
	}

	@Override
	public final void setVisibility(int visibility) {
		// Setting the current visibility again does nothing, so a repeated VISIBLE does not start
		// a second timer.
		if (this.getVisibility() != visibility) {
			if (visibility == View.VISIBLE) {
				showTime = System.currentTimeMillis();
				timer = new Timer();
				timer.scheduleAtFixedRate(new PollTask(this, 11), 0, 25);
			} else if (timer != null) {
				timer.cancel();
				timer.purge();
			}
			super.setVisibility(visibility);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// This restarts polling when a visible view is attached again. onDetachedFromWindow sets
		// timer back to null, so this check passes after a detach.
		if (getVisibility() == View.VISIBLE && timer == null) {
			timer = new Timer();
			timer.scheduleAtFixedRate(new PollTask(this, 11), 0, 25);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		super.onDetachedFromWindow();
	}


}
