/*
 * Draws a DIGITAL panel with four channel boxes in a 2x2 grid, colored by the matching entry in
 * the shared DigitalChannels buffer. initViews must run first: it builds the paints and the four
 * ShapeViews, subscribes to the buffer and to Config, creates the gesture detector, applies the
 * theme and hides the view. layoutChannels places the boxes from a 300-unit design width on every
 * size or visibility change. refreshChannels copies labels when the view becomes visible, and
 * onDraw picks each box color and fits its text to the box.
 */
package com.mideto.hscope.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.core.view.GestureDetectorCompat;

import com.mideto.ChannelTapListener;
import com.mideto.Config;
import com.mideto.DigitalChannels;
import com.mideto.MathUtils;
import com.mideto.ShapeView;
import com.mideto.TaskRunner;
import com.mideto.ViewEventDispatcher;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

/**
 * Custom view for displaying 4 digital channel states in a 2x2 grid.
 */
public class ChannelDigitalView extends RelativeLayout {

    public float scale;
    public Paint titlePaint;
    public Paint channelPaint;
    public DigitalChannels channelData;
    public ShapeView[] channelViews;
    public GestureDetectorCompat gestureDetector;
    /**
     * Per-box colors for indices 0–3, replaced by applyTheme for the light or dark theme.
     */
    public int[] channelColors;
    public int labelColor;
    public int offColor;
    public volatile boolean dirty = false;

    // Constructors
    public ChannelDigitalView(Context context) {
        super(context);
    }

    public ChannelDigitalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChannelDigitalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ChannelDigitalView(Context context, AttributeSet attrs, int defStyleAttr,
                              int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Layout-driven channel area geometry and size.
     */
    public final void layoutChannels() {

        // At width 300 (scale 1): margin 32, spacing 16, box width 110, height 52; the boxes span
        // x 32–142 and 158–268, and y 60–112 and 128–180. At width 0 every box collapses to zero
        // size.
        scale = getWidth() / 300f;

        int channelMargin = (int) (32 * scale);
        int channelSpacing = channelMargin / 2;
        int totalHorizontalSpacing = channelMargin * 2;
        int channelWidth = (getWidth() - totalHorizontalSpacing - channelSpacing) / 2;
        int channelHeight = (int) (52 * scale);
        int top1 = (int) (60 * scale);
        int bottom1 = top1 + channelHeight;
        int left1 = channelMargin;
        int right1 = left1 + channelWidth;
        int left2 = right1 + channelSpacing;
        int right2 = getWidth() - channelMargin;

        channelViews[0].setBounds(left1, top1, right1, bottom1);
        channelViews[1].setBounds(left2, top1, right2, bottom1);

        int top2 = bottom1 + channelSpacing;
        int bottom2 = top2 + channelHeight;

        channelViews[2].setBounds(left1, top2, right1, bottom2);
        // The fourth box takes its columns from box 1 and its rows from box 2.
        channelViews[3].setBounds(channelViews[1].bounds.left, channelViews[2].bounds.top, channelViews[1].bounds.right, channelViews[2].bounds.bottom);
    }

    /**
     * Initializes paints, listeners, and view state.
     */
    public final void initViews() {
        // The text size given here is replaced in onDraw by 28 × scale.
        titlePaint = MathUtils.makeViewTextPaint(this, Color.GRAY, "orbitron.ttf", 28.0f, 255);
        channelPaint = MathUtils.makeViewTextPaint(this, Color.BLACK, "orbitron.ttf", 28, 255);
        channelPaint.setStrokeWidth(2);
        channelPaint.setTextAlign(Paint.Align.CENTER);

        // Setup data source and listener
        MainActivity a = MainActivity.getInstance();
        // The shared buffer from MainActivity supplies the channel entries; the added TaskRunner
        // is registered in its listener list.
        channelData = a.bufferManager;
        channelData.listeners.add(new TaskRunner(this, 0));

        // Init channel views
        channelViews = new ShapeView[4];
        for (int i = 0; i < 4; i++) {
            // Boxes start labeled "1" to "4"; refreshChannels later replaces the label or clears
            // it.
            channelViews[i] = new ShapeView("" + (i + 1));
            channelViews[i].setPaints(channelPaint, null, channelPaint);
            channelViews[i].cornerRadius = MathUtils.dpToPx(4);
        }

        // Config listener
        Config.addListener(new ViewEventDispatcher(this, 7));

        // Touch handling
        gestureDetector = new GestureDetectorCompat(getContext(), new ChannelTapListener(this, 3));

        // Apply theme
        applyTheme();

        // Hide view initially
        setVisibility(GONE);
    }

    /**
     * Sets theme-specific colors and background.
     */
    public final void applyTheme() {
        if (Config.getInstance().whiteBackground) {
            channelColors = new int[]{
                    Color.parseColor("#0495b3"),
                    Color.parseColor("#00994f"),
                    Color.parseColor("#996b15"),
                    Color.parseColor("#994000")
            };

            labelColor = Color.parseColor("#246066");
            offColor = Color.GRAY;
            setBackgroundResource(R.drawable.digital_panel_white);
        } else {
            channelColors = new int[]{
                    Color.parseColor("#05d6ff"),
                    Color.parseColor("#00ed7a"),
                    Color.parseColor("#ffb424"),
                    Color.parseColor("#e76100")
            };

            int title = getResources().getColor(R.color.whitesmoke);

            labelColor = Color.parseColor("#51909d");
            offColor = Color.GRAY;
            setBackgroundResource(R.drawable.digital_panel2);
        }
    }

    /**
     * Refreshes each channel's name and visibility from source.
     */
    public final synchronized void refreshChannels() {
        for (int i = 0; i < 4; i++) {
            // Set protocol name
            boolean isBus = channelData.activeChannels != null
                    && i < channelData.activeChannels.length
                    && channelData.activeChannels[i] != null
                    && channelData.activeChannels[i].type == 2;
            if (isBus) {
                channelViews[i].enabled = true;
                channelViews[i].setText(channelData.activeChannels[i].label);
                channelViews[i].enabled = true;
            } else {
                channelViews[i].setText("");
                channelViews[i].enabled = false;
            }
        }
        requestLayout();
        postInvalidate();
    }

    /**
     * Custom draw method for digital channels and title.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (titlePaint != null) {
            titlePaint.setTextSize(28 * scale);
            if (Config.isBlindMode())
                titlePaint.setColor(Color.BLACK);
            else
                titlePaint.setColor(labelColor);
            canvas.drawText("DIGITAL", 30 * scale, 39 * scale, titlePaint);

            // Draw channels
            for (int i = 0; i < 4; i++) {
                // This applies the same null and length checks used in refreshChannels, so a
                // missing entry is drawn in the off color.
                if (channelData.activeChannels != null
                        && i < channelData.activeChannels.length
                        && channelData.activeChannels[i] != null
                        && channelData.activeChannels[i].enabled) {
                    // Color follows the entry's enabled flag, not the type test used in
                    // refreshChannels.
                    if (Config.isBlindMode())
                        channelPaint.setColor(Color.BLACK);
                    else
                        channelPaint.setColor(channelColors[i]);
                } else
                    channelPaint.setColor(offColor);

                // Draw channel views
                ShapeView channelView = channelViews[i];
                // Text is sized to 30% of the box height, e.g. 15.6 px for a 52 px box.
                float textheight = channelView.bounds.height() * 0.3f;
                MathUtils.setTextSizeToHeight(channelView.textPaint, textheight, channelView.text);
                channelView.updateTextLayout();
                channelViews[i].draw(canvas);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutChannels();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Requires initViews to have created the detector.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Runs on every visibility change, so initViews must create channelViews before its own
        // setVisibility call.
        layoutChannels();

        if (visibility == View.VISIBLE)
            refreshChannels();
    }

}
