/*
 * Shows one channel's panel, whose look and hit zones depend on the channel's mode: 0, 1 or 2,
 * drawn as DC, AC and OFF. bind must be called first. It stores the model and index, builds the
 * paint and gesture detector, subscribes to Config changes and starts a background render of two
 * hue-shifted panel bitmaps. When a render finishes, the main thread installs the bitmap for the
 * current mode through updateBackground, which also sizes the view and shows or hides its three
 * children. Taps in the top strip, or anywhere on the panel in mode 2, go either to a
 * channel-select action or to the model's click handler.
 */
package com.mideto.hscope.ui;

import android.content.Context;
import android.content.res.Resources;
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

import com.mideto.ChannelActions;
import com.mideto.ChannelInfo;
import com.mideto.ChannelModel;
import com.mideto.ChannelState;
import com.mideto.Task2;
import com.mideto.FeatureFlags;
import com.mideto.Config;
import com.mideto.MathUtils;
import com.mideto.hscope.App;
import com.mideto.hscope.AppContext;
import com.mideto.hscope.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AutomotiveChannelView extends RelativeLayout {
    /**
     * These are the left 40% and right 60% tap zones, set in onSizeChanged; their height depends
     * on the mode.
     */
    Rect leftBounds, rightBounds;
    /**
     * Set by bind to forward a tap to the model's channelClicked for this channel.
     */
    Task2 tapListener;
    String label;
    float scale;
    /**
     * Copied from the channel info; a value of 2 collapses the view to its short off form.
     */
    private int mode;
    private Paint paint;
    int channelIndex;
    /**
     * Mirrors Config.whiteBackground as of the last updateColors call, and the background render
     * reads it to pick the off drawable.
     */
    private boolean lightTheme;

    private GestureDetectorCompat gestureDetector;

    volatile ChannelModel model;

    /**
     * Written by the background render and read on the main thread in updateBackground; each stays
     * null until the first render finishes.
     */
    private volatile Bitmap panelBitmap;
    private volatile Bitmap offBitmap;
    /**
     * True from the start of a render until finishLoading runs on the main thread. While it is
     * set, new render requests are dropped rather than queued.
     */
    private volatile boolean loading = false;

    // Waits until the view has a width, then renders the tinted panel bitmaps and hands them to the UI thread.
    public static void loadBitmaps(AutomotiveChannelView view, int color) {
        // Returns without rendering if the app is shutting down, and the polling loop below exits
        // the same way.
        if (!App.isShutdown()) {
            int width = view.getWidth();
            do {
                if (width >= 1) {
                    // Only the hue of the channel color is used, to shift both bitmaps.
                    float[] hsv = new float[3];
                    Color.colorToHSV(color, hsv);

                    Bitmap panelBase = Bitmap.createBitmap(width, view.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(panelBase);
                    int resId = Config.getInstance().whiteBackground ? R.drawable.auto_channel_white : R.drawable.auto_channel;
                    Drawable drawable = view.getResources().getDrawable(resId);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    view.panelBitmap = MathUtils.shiftBitmap(panelBase, hsv[0]);

                    // The off bitmap keeps a 299 by 58 aspect, so a 598-pixel width gives a
                    // 116-pixel height, matching the height updateBackground uses for mode 2.
                    Bitmap offBase = Bitmap.createBitmap(width, width * 58 / 299, Bitmap.Config.ARGB_8888);
                    Canvas offCanvas = new Canvas(offBase);
                    // Unlike the panel drawable above, which reads Config directly, this choice
                    // uses the view's lightTheme field.
                    int offRes = view.lightTheme ? R.drawable.ch_panel_white_off : R.drawable.ch_panel_off;
                    Drawable offDrawable = view.getResources().getDrawable(offRes);
                    offDrawable.setBounds(0, 0, offCanvas.getWidth(), offCanvas.getHeight());
                    offDrawable.draw(offCanvas);
                    view.offBitmap = MathUtils.shiftBitmap(offBase, hsv[0]);

                    // The view may only be changed on the main thread, so installing the bitmaps
                    // is posted there.
                    new Handler(Looper.getMainLooper()).post(() -> finishLoading(view));
                    return;
                }
                // The width is still zero, so the loop polls every 10 ms until layout gives the
                // view a width. An interrupt is printed and the loop keeps polling.
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                width = view.getWidth();
            } while (!App.isShutdown());
        }
    }

    /**
     * Sends a tap to the bound model, so bind must have set the model first.
     */
    public static void onChannelClick(AutomotiveChannelView view) {
        view.model.channelClicked(view.channelIndex);
    }

    /**
     * Refreshes text colors and re-renders the bitmaps for the current theme.
     */
    public static void onThemeChanged(AutomotiveChannelView view, int value) {
        view.updateColors();
    }

    /**
     * Runs on the main thread when a render ends, clearing the flag so that later requests can
     * start a new render.
     */
    public static void finishLoading(AutomotiveChannelView view) {
        view.loading = false;
        view.updateBackground();
    }

    class AutomotiveTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            int index = e.getActionIndex();
            int x = (int) e.getX(index);
            int y = (int) e.getY(index);
            Point point = new Point(x, y);

            // The left zone acts only when the feature flag is on. Otherwise a tap there matches
            // neither branch and is not handled, because the zones do not overlap.
            if (leftBounds.contains(point.x, point.y) && FeatureFlags.isEnabled(1658927003L, false)) {
                ChannelActions.select(AppContext.get(), channelIndex, new SelectCallback(this));
                return true;
            } else if (rightBounds.contains(point.x, point.y)) {
                if (tapListener != null) {
                    tapListener.run();
                }
                return true;
            }
            return false;
        }
    }

    public AutomotiveChannelView(Context context) {
        super(context);
    }

    public AutomotiveChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutomotiveChannelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AutomotiveChannelView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Must run before the view gets a size or a touch, since it creates the rectangles, paint and
     * detector used by onSizeChanged, onDraw and onTouchEvent.
     */
    public void bind(ChannelModel model, int index) {
        this.channelIndex = index;
        this.model = model;
        leftBounds = new Rect();
        rightBounds = new Rect();
        new Rect();

        paint = MathUtils.makeViewTextPaint(this, Color.BLACK, "orbitron.ttf", 28, 255);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        Resources res = App.appContext.getResources();
        int whiteColor = res.getColor(R.color.chMaxText);
        setClickable(true);
        Config.addListener(v -> updateColors());
        // Reads the mode, label and activity before the first layout, so updateBackground and
        // onDraw have them.
        updateFromModel(this.model);
        tapListener = () -> onChannelClick(this);
        gestureDetector = new GestureDetectorCompat(this.getContext(), new AutomotiveTapListener());
        // Starts the first bitmap render in this channel's configured color; it waits off the main
        // thread until the view is laid out.
        loadBitmapsAsync(Config.getChannelColor(channelIndex));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A zero width would give a zero scale, so sizing waits until the view has a real width.
        if (getWidth() < 1) {
            return;
        }

        ViewGroup.LayoutParams params;
        scale = getWidth() / 300f;
        // Sets the mode's height and background first, which can trigger another size change.
        updateBackground();

        // With a width of 600 the scale is 2 and the split is at x 240. In mode 2 the zones run
        // the full height; otherwise they cover only the top 140 pixels.
        if (mode == 2) {
            leftBounds.set(0, 0, (int) (getWidth() * 0.4f), getHeight());
            rightBounds.set((int) (getWidth() * 0.4f), 0, getWidth(), getHeight());
        } else {
            leftBounds.set(0, 0, (int) (getWidth() * 0.4f), (int) (70 * scale));
            rightBounds.set((int) (getWidth() * 0.4f), 0, getWidth(), (int) (70 * scale));
        }

        // Children 0 and 1 sit side by side at design row 83, and child 2 spans below them at row
        // 153. Each child needs RelativeLayout params for setChildMargins.
        View child = getChildAt(0);
        setChildMargins(child, (int) (29 * scale), (int) (83 * scale), 0, 0);
        params = child.getLayoutParams();
        params.width = (int) (103 * scale);
        params.height = (int) (48 * scale);
        child.setLayoutParams(params);

        child = getChildAt(1);
        setChildMargins(child, (int) (146 * scale), (int) (83 * scale), 0, 0);
        params = child.getLayoutParams();
        params.width = (int) (124 * scale);
        params.height = (int) (48 * scale);
        child.setLayoutParams(params);

        child = getChildAt(2);
        setChildMargins(child, (int) (31 * scale), (int) (153 * scale), 0, 0);
        params = child.getLayoutParams();
        params.width = (int) (240 * scale);
        params.height = (int) (48 * scale);
        child.setLayoutParams(params);

        // Recoloring also re-renders the bitmaps at the new width, unless a render is already
        // running.
        updateColors();
    }

    private void updateColors() {
        lightTheme = Config.getInstance().whiteBackground;

        View vTap, vMax, vBand;

        // Text colors are applied only when the first two children are text views, but the bitmap
        // reload below happens in either case.
        if (getChildAt(0) instanceof TextView && getChildAt(1) instanceof TextView) {
            vTap = getChildAt(0);
            vMax = getChildAt(1);
            vBand = getChildAt(2);

            if (lightTheme) {
                int darkText = Config.lightTextColor;
                ((TextView) vTap).setTextColor(darkText);
                ((TextView) vMax).setTextColor(darkText);
                vBand.setBackgroundResource(R.drawable.btn_dsp_on_white);
            } else {
                int lightText = Config.darkTextColor;
                ((TextView) vTap).setTextColor(lightText);
                ((TextView) vMax).setTextColor(lightText);
                vBand.setBackgroundResource(R.drawable.btn_dsp_on);
            }
        }

        loadBitmapsAsync(Config.getChannelColor(channelIndex));
    }

    private void updateBackground() {
        if (getWidth() < 1) {
            return;
        }
        // The view is hidden while its height and background change and is shown again at the end,
        // even if it was gone before.
        setVisibility(View.INVISIBLE);
        Bitmap mutableBitmap;
        if (mode == 2) {
            getChildAt(0).setVisibility(View.GONE);
            getChildAt(1).setVisibility(View.GONE);
            getChildAt(2).setVisibility(View.GONE);
            // Mode 2 collapses the view to a 299 by 58 aspect; other modes use 299 by 230, which
            // is 230 pixels for a 299-pixel width.
            getLayoutParams().height = this.getWidth() * 58 / 299;
            setLayoutParams(getLayoutParams());
            mutableBitmap = offBitmap;
        } else {
            getChildAt(0).setVisibility(View.VISIBLE);
            getChildAt(1).setVisibility(View.VISIBLE);
            getChildAt(2).setVisibility(View.VISIBLE);
            getLayoutParams().height = this.getWidth() * 230 / 299;
            setLayoutParams(getLayoutParams());
            mutableBitmap = panelBitmap;
        }
        // Until the first render finishes, the previous background stays in place.
        if (mutableBitmap != null)
            MathUtils.setBackgroundBitmap(this, mutableBitmap);
        setVisibility(View.VISIBLE);
    }

    private void setChildMargins(View child, int left, int top, int right, int bottom) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        child.setLayoutParams(params);
    }

    /**
     * Each call that passes the flag check creates a new single-thread executor for one render.
     */
    private void loadBitmapsAsync(int color) {
        if (loading) return;
        loading = true;

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> loadBitmaps(this, color));
    }

    public void updateFromModel(ChannelModel model) {
        ChannelState cs = model.states().state(channelIndex);
        ChannelInfo info = model.info(channelIndex);
        // A channel that has a state entry counts as active regardless of its info.
        boolean active = cs != null ? true : info.isActive();
        label = info.label;
        mode = info.mode;
        int vis;
        if (active) {
            updateBackground();
            vis = View.VISIBLE;
        } else {
            vis = View.GONE;
        }
        setVisibility(vis);
        // postInvalidate allows this to be called from any thread to redraw the label and mode.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Drawing is skipped until bind has created the paint.
        if(paint == null) return;

        paint.setTextSize(28 * scale);
        int dsplineheight = MathUtils.getTextHeight(paint);
        paint.setColor(MathUtils.tintColor(Config.getChannelColor(channelIndex)));
        canvas.drawText(label, 30 * scale, dsplineheight + 10 * scale, paint);

        paint.setTextSize(16 * scale);
        int maxlineheight = MathUtils.getTextHeight(paint);
        // In the light theme all three mode names are first drawn dimmed, and the current one is
        // then drawn over them in the active color. In the dark theme only the current mode is
        // drawn.
        if (lightTheme) {
            paint.setColor(Config.lightInactiveColor);
            canvas.drawText("DC", 139 * scale, maxlineheight + 13 * scale - 1, paint);
            canvas.drawText("AC", 187 * scale, maxlineheight + 13 * scale - 1, paint);
            canvas.drawText("OFF", 236 * scale, maxlineheight + 13 * scale - 1, paint);
        }

        paint.setColor(lightTheme ? Config.lightActiveColor : getResources().getColor(R.color.whitesmoke));

        switch (mode) {
            case 0: {
                canvas.drawText("DC", 140 * scale, maxlineheight + 13 * scale - 1, paint);
                break;
            }
            case 1: {
                canvas.drawText("AC", 186 * scale, maxlineheight + 13 * scale - 1, paint);
                break;
            }
            case 2: {
                canvas.drawText("OFF", 238 * scale, maxlineheight + 13 * scale - 1, paint);
                break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that arrive before bind are not consumed.
        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(event);
        }
        return false;
    }
}
