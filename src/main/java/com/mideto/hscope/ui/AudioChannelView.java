/*
 * Draws and lays out a fixed-design audio panel whose positions are given in units of a 300-wide
 * design and multiplied by the view's actual width. initialize must run first. It creates the hit
 * rectangles, the text paint and the gesture detector, and it registers for theme changes.
 * onSizeChanged then scales the hit rectangles and the margins and sizes of child 0 (a button) and
 * child 1 (a TextView), and applies the theme. onDraw paints the title and label in the theme
 * colors, and a single tap is routed to one of three optional actions according to which rectangle
 * contains it.
 */
package com.mideto.hscope.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.view.GestureDetectorCompat;

import com.mideto.ChannelHost;
import com.mideto.ClickAction;
import com.mideto.Config;
import com.mideto.MathUtils;
import com.mideto.hscope.R;

public class AudioChannelView extends RelativeLayout {
    public static final int NO_TARGET = 0;

    /**
     * Hit rectangles in view pixels are set in onSizeChanged, and each is paired with an optional
     * action that runs on a single tap inside it.
     */
    Rect headerBounds;
    ClickAction headerListener;
    Rect toggleBounds;
    ClickAction toggleListener;
    Rect bottomBounds;
    ClickAction bottomListener;
    /**
     * This is drawn at the bottom of the panel by onDraw and needs a value before the first draw.
     */
    String label;
    private int titleColor;
    private int labelColor;

    private GestureDetectorCompat gestureDetector;
    private Paint paint;

    /**
     * Makes onDraw request one extra layout pass, only on the first draw.
     */
    boolean pendingLayout = true;
    /**
     * Pixels per design unit, equal to the width divided by 300; it is zero until the first size
     * change.
     */
    float scale;

    public AudioChannelView(Context context) {
        super(context);
    }

    public AudioChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioChannelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AudioChannelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void initialize(ChannelHost host) {
        headerBounds = new Rect();
        bottomBounds = new Rect();
        toggleBounds = new Rect();
        paint = MathUtils.makeViewTextPaint(this, Color.GRAY, "orbitron.ttf", 28, 255);
        paint.setStyle(Paint.Style.FILL);
        setClickable(true);
        // Reapplies the backgrounds and colors whenever the shared Config reports a change.
        Config.addListener(v -> applyTheme());
        // Receives every touch through onTouchEvent and reports confirmed single taps to
        // AudioTapListener.
        gestureDetector = new GestureDetectorCompat(this.getContext(), new AudioTapListener());
        // Lets the host talk back to this view through a HostListener that holds both of them.
        host.setHostListener(new HostListener(this, host));
    }

    /**
     * Assumes child 0 can take a background and child 1 is a TextView; the two colors chosen here
     * are read by onDraw.
     */
    public void applyTheme() {
        int textColor;
        String color;
        if (Config.getInstance().whiteBackground) {
            setBackgroundResource(R.drawable.audio_panel_white);
            getChildAt(0).setBackgroundResource(R.drawable.btn_audio_on_white);
            textColor = Config.lightTextColor;
            ((TextView) getChildAt(1)).setTextColor(textColor);
            color = "#996927";
        } else {
            setBackgroundResource(R.drawable.audio_panel);
            getChildAt(0).setBackgroundResource(R.drawable.btn_audio_on);
            textColor = Config.darkTextColor;
            ((TextView) getChildAt(1)).setTextColor(textColor);
            color = "#d49235";
        }
        titleColor = Color.parseColor(color);
        labelColor = textColor;
    }

    public void setHeaderListener(ClickAction headerListener) {
        this.headerListener = headerListener;
    }

    public void setToggleListener(ClickAction toggleListener) {
        this.toggleListener = toggleListener;
    }

    public void setBottomListener(ClickAction bottomListener) {
        this.bottomListener = bottomListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, a 600-pixel-wide view gives a scale of 2, so the header zone spans x 420 to
        // 600 and y 0 to 88.
        scale = getWidth() / 300f;
        headerBounds.set((int) (210 * scale), 0, getWidth(),(int) (44 * scale));
        toggleBounds.set((int) (30 * scale),(int) (62 * scale), (int) (144 * scale), (int) (116 * scale));
        bottomBounds.set((int) (158 * scale),(int) (204 * scale), getWidth(),(int) (259 * scale));

        // Child 0 is positioned by left and top margins inside this RelativeLayout, so its layout
        // params must be RelativeLayout params or the cast fails.
        View button = this.getChildAt(0);
        LayoutParams params = (LayoutParams) button.getLayoutParams();
        params.setMargins((int) (158 * scale), (int) (62 * scale),0,0);
        button.setLayoutParams(params);
        ViewGroup.LayoutParams buttonParams = button.getLayoutParams();
        buttonParams.width = (int) (116 * scale);
        buttonParams.height = (int) (56 * scale);
        button.setLayoutParams(buttonParams);

        // Child 1 sits at design point (27, 200) with a size of 120 by 58 design units.
        View text = this.getChildAt(1);
        params = (LayoutParams) text.getLayoutParams();
        params.setMargins((int) (27 * scale), (int) (200 * scale),0,0);
        text.setLayoutParams(params);
        ViewGroup.LayoutParams layoutParams = text.getLayoutParams();
        layoutParams.width = (int) (120 * scale);
        layoutParams.height = (int) (58 * scale);
        text.setLayoutParams(layoutParams);

        // The theme is applied after each size change, as well as on Config changes.
        applyTheme();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(30 * scale);
        paint.setColor(titleColor);
        canvas.drawText("AUDIO", 29 * scale, 39 * scale, paint);
        paint.setTextSize(18 * scale);
        paint.setColor(labelColor);
        canvas.drawText(label, 56 * scale, 288 * scale, paint);

        // On the first draw only, asks for another layout pass of the button and of this view, so
        // the params changed in onSizeChanged are picked up.
        if (pendingLayout) {
            this.getChildAt(0).requestLayout();
            requestLayout();
            pendingLayout = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches go to the gesture detector, and its result decides whether the view consumes
        // the event.
        return gestureDetector.onTouchEvent(event);
    }

    class AudioTapListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Claiming the down event lets the detector go on to report a confirmed single tap.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Coordinates are in view pixels, matching the scaled rectangles.
            int index = e.getActionIndex();
            int x = (int) e.getX(index);
            int y = (int) e.getY(index);
            Point point = new Point(x, y);

            // Zones are checked in the order header, bottom, toggle, and in design units they do
            // not overlap, so at most one matches. A tap inside a zone is consumed even if that
            // zone's action is unset.
            if (headerBounds.contains(point.x, point.y)) {
                if (headerListener != null) {
                    headerListener.run();
                }
                return true;
            } else if (bottomBounds.contains(point.x, point.y)) {
                if (bottomListener != null) {
                    bottomListener.run();
                }
                return true;
            } else if (toggleBounds.contains(point.x, point.y)) {
                if (toggleListener != null) {
                    toggleListener.run();
                }
                return true;
            }
            // Taps outside all three zones are left unhandled.
            return false;
        }
    }

}
