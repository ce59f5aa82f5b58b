/*
 * Draws and lays out an audio panel, 300 design units wide, with a button (child 0), a text label
 * (child 1), an "AUDIO" heading and a caption. onSizeChanged derives the scale from the width,
 * recomputes three hit rectangles and the children's placement, then applies the theme colors that
 * onDraw reads. The first draw requests one more layout of the button and the panel. Touches are
 * passed to gestureDetector. It, paint, label and the three Rect fields are not created here and
 * must be assigned before size changes or drawing.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.view.GestureDetectorCompat;

import com.mideto.Indicator;
import com.mideto.Config;
import com.mideto.hscope.R;
import com.mideto.MathUtils;
import com.mideto.ScopeTask3;
import com.mideto.AudioPlayer2;

public class ChannelAudioView extends RelativeLayout {

    public static final int DEFAULT_VALUE = 0;

	
	public float scale;
	
	public Indicator primaryIndicator;
	public Indicator secondaryIndicator;

	public Rect actionBounds;
	public Rect headerBounds;
	public Rect iconBounds;

	public int textColor;
	public int accentColor;
	
	public String label;
	public Paint paint;

	public ScopeTask3 settings;

	public AudioPlayer2 listener;

	/**
	 * Declared volatile so a write from one thread is visible to reads on another without locking.
	 */
	public volatile boolean busy = false;

	/**
	 * True until the first onDraw, which uses it to request a single extra layout pass.
	 */
	public boolean layoutPending = true;

	/** Set once the panel has been wired to the session's audio player. */
	public boolean initialized;

	public ChannelAudioView(Context context) {
		super(context);
	}

	public ChannelAudioView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChannelAudioView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@RequiresApi
	public ChannelAudioView(Context context, AttributeSet attrs, int defStyleAttr,
	                             int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public GestureDetectorCompat gestureDetector;

	/**
	 * Sets the background, the button drawable, the label color and the heading's accent color
	 * from the white-background flag; textColor is assigned inside the setTextColor calls so
	 * onDraw can reuse it.
	 */
	public final void updateTheme( ) {
		
		if( Config.getInstance().whiteBackground ) {
			setBackgroundResource(R.drawable.audio_panel_white);
			getChildAt(0).setBackgroundResource( R.drawable.btn_audio_on_white );
			((TextView)getChildAt(1)).setTextColor(textColor = Config.whiteColor);
			accentColor = Color.parseColor("#996927");
		} else {
			setBackgroundResource(R.drawable.audio_panel);
			getChildAt(0).setBackgroundResource( R.drawable.btn_audio_on );
			((TextView)getChildAt(1)).setTextColor(textColor = Config.darkColor);
			accentColor = Color.parseColor("#d49235");
		}

	}
	
	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		paint.setTextSize(30 * scale);
    	paint.setColor(accentColor);
		canvas.drawText("AUDIO", 29 * scale, 39 * scale, paint);

		paint.setTextSize(18 * scale);
		paint.setColor(textColor);

		// The caption baseline is at 288 units, e.g. 576 px at width 600.
		canvas.drawText(label, 56 * scale, 288 * scale, paint);


		if( layoutPending ) {
			getChildAt(0).requestLayout();
			requestLayout();
            layoutPending = false;
        }

	}
	
	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

        scale = getWidth() / 300.0f;

		// Rectangles in view coordinates: a header strip from 210 units to the right edge and 44
		// units tall, an icon box 30..144 by 62..116, and an action box from 158 units to the
		// right edge by 204..259.
		headerBounds.set((int) (210 * scale), 0, getWidth(), (int) (44 * scale));

        iconBounds.set((int)(30 * scale), (int) (62 * scale), (int) (144 * scale), (int) (116 * scale));

		actionBounds.set((int) (158 * scale), (int) (204 * scale), getWidth(), (int) (259 * scale));

		View statButton = getChildAt(0);
		MarginLayoutParams margin2 = (RelativeLayout.LayoutParams) statButton.getLayoutParams();
		margin2.setMargins((int)(158 * scale), (int)(62 * scale), 0,0);
		statButton.setLayoutParams(margin2);
		MathUtils.setLayoutSize(statButton, (int) (116 * scale), (int) (56 * scale));

		View statLabel = getChildAt(1);
        margin2 = (RelativeLayout.LayoutParams) statLabel.getLayoutParams();
        margin2.setMargins((int)(27 * scale), (int)(200 * scale),0,0);
        statLabel.setLayoutParams(margin2);
		MathUtils.setLayoutSize(statLabel, (int) (120 * scale), (int) (58 * scale));
		
		updateTheme();
	}

	@Override
	public final boolean onTouchEvent(MotionEvent touchEvent) {
		return gestureDetector.onTouchEvent(touchEvent);
	}


}
