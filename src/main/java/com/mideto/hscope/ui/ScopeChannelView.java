/*
 * Shows one oscilloscope channel's control panel as a RelativeLayout with a hue-shifted panel
 * bitmap as its background, and draws the channel name, DC/AC/OFF coupling and AUTO labels in
 * onDraw. setup must run first: it creates the hit rectangles, paint and gesture detector, reads
 * the model, and starts a background load. That load waits for a nonzero width, renders the "on"
 * and "off" bitmaps, then posts finishLoading to the main thread to apply them. onSizeChanged
 * derives a scale from the width on a 300-unit design grid and places five children by index;
 * coupling 2 shrinks the panel to a strip and hides every child.
 */
package com.mideto.hscope.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.view.GestureDetectorCompat;

import com.mideto.ChannelInfo;
import com.mideto.ChannelActions;
import com.mideto.ChannelModel;
import com.mideto.ChannelState;
import com.mideto.ClickAction;
import com.mideto.FeatureFlags;
import com.mideto.Config;
import com.mideto.TapHandler;
import com.mideto.MathUtils;
import com.mideto.hscope.App;
import com.mideto.hscope.R;
import com.mideto.hscope.Services;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Expects at least five children in a fixed order, and children 0 and 1 must be TextViews for
 * theme colours to apply.
 */
public class ScopeChannelView extends RelativeLayout {
    /**
     * Value when in DC mode
     */
    public static final int MODE_DC = 0;
    /**
     * Indexes both the device's channel state and the model's ChannelInfo, and also picks the
     * channel colour from Config.
     */
    int channelIndex;

    /**
     * Pixels per design unit (width / 300); it stays 0 until the first size change with a positive
     * width, so text drawn before then has size 0.
     */
    float scale;

    String label;
    /**
     * 0, 1 and 2 are drawn as DC, AC and OFF; 2 also collapses the panel.
     */
    private int coupling;
    /**
     * Whether AUTO is drawn highlighted; updateFromModel takes it from ChannelState.inverted when
     * the device reports a state, otherwise sets it false.
     */
    private boolean autoVisible = true;
    /**
     * Copied from Config whiteBackground; it selects the white panel drawables and the light text
     * colours.
     */
    private boolean darkMode;

    /**
     * Volatile because the loader thread writes both bitmaps and the main thread reads them in
     * refreshPanel.
     */
    private volatile Bitmap onBitmap;
    private volatile Bitmap offBitmap;
    /**
     * Lets only one load run at a time: a request made while it is set is dropped, not queued.
     */
    private volatile boolean loadingBitmaps;
    private Paint paint;
    /**
     * Tap areas in view pixels, recomputed on each size change; null until setup.
     */
    Rect topRect, rightRect, autoRect;

    private GestureDetectorCompat gestureDetector;
    ClickAction rightHandler, autoHandler;

    class TouchListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            int index = e.getActionIndex();
            Point point = new Point((int) e.getX(index), (int) e.getY(index));
            // Rectangles are checked in order and the first match wins; with the flag off, a tap
            // in the top-left area matches neither the right rectangle (x below 40% of width) nor
            // the auto rectangle (lower rows), so it is ignored.
            if (topRect.contains(point.x, point.y) && FeatureFlags.isEnabled(1658927003L, false)) {
                // The dialog calls selectChannel back with a ChannelModel once a choice is made.
                ChannelActions.showChannelDialog(Services.getInstance(), channelIndex, ScopeChannelView.this::selectChannel);
                return true;
            } else if (rightRect.contains(point.x, point.y)) {
                if (rightHandler != null)
                    rightHandler.execute();
                return true;
            } else if (autoRect.contains(point.x, point.y)) {
                if (autoHandler != null)
                    autoHandler.execute();
                return true;
            }
            // Taps outside every rectangle are not consumed.
            return false;
        }
    }

    /**
     * Dialog callback that marks this view's channel as selected in the model passed in.
     */
    private void selectChannel(ChannelModel m) {
        m.setSelectedChannel(channelIndex);
    }

    public ScopeChannelView(Context context) {
        super(context);
    }

    public ScopeChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScopeChannelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ScopeChannelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Must be called once, before the view draws or takes touches; the rectangles must exist
     * before onSizeChanged uses them.
     */
    public void setup(ChannelModel channelModel, int id) {
        channelIndex = id;
        topRect = new Rect();
        rightRect = new Rect();
        autoRect = new Rect();
        paint = MathUtils.makeViewTextPaint(this, Color.BLACK, "orbitron.ttf", 28, 255);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        setClickable(true);
        // Every Config change re-themes the view; each call to setup registers one more listener.
        Config.addListener(v -> refreshTheme());
        updateFromModel(channelModel);
        rightHandler = new TapHandler(this, channelModel, 0);
        autoHandler = new TapHandler(this, channelModel, 1);
        gestureDetector = new GestureDetectorCompat(getContext(), new TouchListener());
        // Starts the first bitmap render in the channel's colour; it waits in the background until
        // layout gives a width.
        loadAsync(Config.getChannelColor(id));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (getWidth() < 1) return;
        // Example: width 600 gives scale 2.0, so the 55-unit header becomes 110 px.
        scale = getWidth() / 300.0f;
        refreshPanel();
        // When collapsed, both tap areas span the full strip height; at width 300 they split at x
        // = 120.
        if (coupling == 2) {
            topRect.set(0, 0, (int) (0.4f * getWidth()), getHeight());
            rightRect.set((int) (0.4f * getWidth()), 0, getWidth(), getHeight());
        } else {
            topRect.set(0, 0, (int) (0.4f * getWidth()), (int) (55 * scale));
            rightRect.set((int) (0.4f * getWidth()), 0, getWidth(), (int) (55 * scale));
        }
        // The AUTO tap area is the same in both modes.
        autoRect.set(0, (int) (56 * scale), (int) (110 * scale), (int) (110 * scale));

        // Children are placed by index with design-unit margins and sizes; at scale 2, child 0
        // sits at 230,112 and measures 314 x 106 px.
        View v;
        v = getChildAt(0);
        setViewMargins(v, (int) (115 * scale), (int) (56 * scale), 0, 0);
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = (int) (157 * scale);
        params.height = (int) (53 * scale);
        v.setLayoutParams(params);

        v = getChildAt(1);
        setViewMargins(v, (int) (32 * scale), (int) (122 * scale), 0, 0);
        params = v.getLayoutParams();
        params.width = (int) (240 * scale);
        params.height = (int) (52 * scale);
        v.setLayoutParams(params);

        v = getChildAt(2);
        setViewMargins(v, (int) (27 * scale), (int) (188 * scale), 0, 0);
        params = v.getLayoutParams();
        params.width = (int) (120 * scale);
        params.height = (int) (50 * scale);
        v.setLayoutParams(params);

        v = getChildAt(3);
        setViewMargins(v, (int) (155 * scale), (int) (188 * scale), 0, 0);
        params = v.getLayoutParams();
        params.width = (int) (120 * scale);
        params.height = (int) (50 * scale);
        v.setLayoutParams(params);

        v = getChildAt(4);
        setViewMargins(v, (int) (29 * scale), (int) (254 * scale), 0, 0);
        params = v.getLayoutParams();
        params.width = (int) (240 * scale);
        params.height = (int) (48 * scale);
        v.setLayoutParams(params);

        // Re-applies colours and requests bitmaps for the new size.
        refreshTheme();
    }

    private void refreshPanel() {
        if (getWidth() < 1) return;
        // Hidden while children and height change, then shown again at the end.
        setVisibility(INVISIBLE);

        if (coupling == 2) {
            getChildAt(0).setVisibility(GONE);
            getChildAt(1).setVisibility(GONE);
            getChildAt(2).setVisibility(GONE);
            getChildAt(3).setVisibility(GONE);
            getChildAt(4).setVisibility(GONE);
            // Strip height is 58/299 of width with integer division: width 300 gives 58 px;
            // reassigning the params triggers relayout.
            getLayoutParams().height = getWidth() * 58 / 299;
            setLayoutParams(getLayoutParams());
            // If the bitmap isn't loaded yet, the background stays as it is until finishLoading
            // calls this again.
            if (offBitmap != null) {
                MathUtils.setBackgroundBitmap(this, offBitmap);
            }
        } else {
            getChildAt(0).setVisibility(VISIBLE);
            getChildAt(1).setVisibility(VISIBLE);
            getChildAt(2).setVisibility(VISIBLE);
            getChildAt(3).setVisibility(VISIBLE);
            getChildAt(4).setVisibility(VISIBLE);
            // Full panel height: width 300 gives 97500 / 299 = 326 px.
            getLayoutParams().height = getWidth() * 325 / 299;
            setLayoutParams(getLayoutParams());
            if (onBitmap != null) {
                MathUtils.setBackgroundBitmap(this, onBitmap);
            }
        }
        setVisibility(VISIBLE);
    }

    private void setViewMargins(View v, int left, int top, int right, int bottom) {
        // The cast requires v to be a direct child of this RelativeLayout.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
        p.setMargins(left, top, right, bottom);
        v.setLayoutParams(p);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Paint is created in setup; before that nothing extra is drawn.
        if (paint == null) return;

        paint.setTextSize(26 * scale);
        // Text height is added to each y so the given design coordinate marks the top of the text,
        // not its baseline.
        int offset = MathUtils.getTextHeight(paint);

        paint.setColor(MathUtils.tintColor(Config.getChannelColor(channelIndex)));
        canvas.drawText(label, 30 * scale, 10 * scale + offset, paint);

        paint.setTextSize(16 * scale);
        offset = MathUtils.getTextHeight(paint);

        // In dark mode all three coupling names are first drawn in the inactive colour, then the
        // active one is drawn over them.
        if (darkMode) {
            paint.setColor(Config.lightInactiveColor);
            canvas.drawText("DC", 139 * scale, 13 * scale + offset - 1, paint);
            canvas.drawText("AC", 187 * scale, 13 * scale + offset - 1, paint);
            canvas.drawText("OFF", 236 * scale, 13 * scale + offset - 1, paint);
        }

        if (darkMode)
            paint.setColor(Config.lightActiveColor);
        else
            paint.setColor(getResources().getColor(R.color.whitesmoke));
        // A coupling value outside 0..2 highlights no label.
        switch (coupling) {
            case 0:
                canvas.drawText("DC", 139 * scale, 13 * scale + offset - 1, paint);
                break;
            case 1:
                canvas.drawText("AC", 187 * scale, 13 * scale + offset - 1, paint);
                break;
            case 2:
                canvas.drawText("OFF", 236 * scale, 13 * scale + offset - 1, paint);
                break;
        }

        paint.setTextSize(18 * scale);
        offset = MathUtils.getTextHeight(paint);

        if (darkMode) {
            paint.setColor(getResources().getColor(R.color.lightgray));
            canvas.drawText("AUTO", 42 * scale, 75 * scale + offset, paint);
        }

        if (autoVisible) {
            if (darkMode)
                paint.setColor(Config.lightActiveColor);
            else
                paint.setColor(getResources().getColor(R.color.whitesmoke));
            canvas.drawText("AUTO", 42 * scale, 75 * scale + offset, paint);
        }
    }

    public void updateFromModel(ChannelModel cm) {
        boolean isVisible;
        ChannelInfo ci;
        // A reported device state takes priority: the panel is then always visible. Without one,
        // visibility follows ChannelInfo.isEnabled.
        ChannelState s = cm.getDevice().getChannelState(channelIndex);
        ci = cm.getChannelInfo(channelIndex);
        if (s != null) {
            isVisible = true;
            autoVisible = s.inverted;
        } else {
            isVisible = ci.isEnabled();
            autoVisible = false;
        }
        // Label and coupling always come from ChannelInfo, whether or not a device state exists.
        label = ci.label;
        coupling = ci.coupling;
        if (isVisible) {
            refreshPanel();
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
        // Schedules a redraw so the new label, coupling and AUTO state appear.
        postInvalidate();
    }

    public void refreshTheme() {
        darkMode = Config.getInstance().whiteBackground;
        // Colours are changed only when children 0 and 1 are TextViews; child 4's background is
        // switched in the same branch.
        if ((getChildAt(0) instanceof TextView) && (getChildAt(1) instanceof TextView)) {
            if (darkMode) {
                ((TextView) getChildAt(0)).setTextColor(Config.textColorLight);
                ((TextView) getChildAt(1)).setTextColor(Config.textColorLight);
                getChildAt(4).setBackgroundResource(R.drawable.btn_dsp_on_white);
            } else {
                ((TextView) getChildAt(0)).setTextColor(Config.textColorDark);
                ((TextView) getChildAt(1)).setTextColor(Config.textColorDark);
                getChildAt(4).setBackgroundResource(R.drawable.btn_dsp_on);
            }
        }
        // The panel drawables depend on darkMode, so the bitmaps are re-rendered; this is skipped
        // if a load is already running.
        loadAsync(Config.getChannelColor(channelIndex));
    }

    public void setAutoVisible(boolean b) {
        autoVisible = b;
        // invalidate must be called on the UI thread.
        invalidate();
    }

    private void loadAsync(final int color) {
        if (loadingBitmaps) return;
        loadingBitmaps = true;
        // Each load runs on a new single-thread executor.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> loadBitmaps(this, color));
    }

    /**
     * Runs on the main thread: it clears the flag so later loads can start, and puts the new
     * bitmaps on screen.
     */
    public static void finishLoading(ScopeChannelView v) {
        v.loadingBitmaps = false;
        v.refreshPanel();
    }

    public static void loadBitmaps(ScopeChannelView v, int color) {

        // Every exit path clears loadingBitmaps, so a later loadAsync can start again.
        if (App.isShutdown()) {
            v.loadingBitmaps = false;
            return;
        }

        // wait until the view has been laid out
        int w = v.getWidth();
        // Polls every 100 ms until layout gives a width or the app shuts down.
        while (w < 1) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interruption is printed and ignored, and polling continues.
                e.printStackTrace();
            }
            if (App.isShutdown()) {
                v.loadingBitmaps = false;
                return;
            }
            w = v.getWidth();
        }

        final float[] hsv = new float[3];
        // Only the hue (hsv[0]) of the channel colour is used to shift the bitmaps.
        Color.colorToHSV(color, hsv);

        // Uses the same 325/299 ratio as refreshPanel, so the bitmap matches the panel height:
        // width 299 gives 325 px.
        Bitmap b = Bitmap.createBitmap(w, w * 325 / 299, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        // darkMode is read when rendering, so a theme change is reflected only by a later load.
        int backRes = v.darkMode ? R.drawable.ch_panel_white : R.drawable.ch_panel;
        Drawable backImage = v.getResources().getDrawable(backRes);
        backImage.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        backImage.draw(canvas);
        v.onBitmap = MathUtils.shiftBitmap(b, hsv[0]);

        b = Bitmap.createBitmap(w, w * 58 / 299, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(b);
        backRes = v.darkMode ? R.drawable.ch_panel_white_off : R.drawable.ch_panel_off;
        backImage = v.getResources().getDrawable(backRes);
        backImage.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        backImage.draw(canvas);
        v.offBitmap = MathUtils.shiftBitmap(b, hsv[0]);

        // The result is posted to the main looper because refreshPanel changes views.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> finishLoading(v));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes through the gesture detector, and its result decides whether the event
        // is consumed.
        return gestureDetector.onTouchEvent(event);
    }

    public static void toggleCoupling(ScopeChannelView sv, ChannelModel m) {
        // When the device is not connected, a toast is shown and nothing changes.
        if (!m.getDevice().isConnected()) {
            App.showToastResource(R.string.connect_the_scope);
            return;
        }
        // Only the device is told to switch; this view's coupling field changes when
        // updateFromModel runs again.
        m.getDevice().switchCoupling(sv.channelIndex);
    }
}
