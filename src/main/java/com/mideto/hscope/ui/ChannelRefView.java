/*
 * Draws a reference panel with a "REF" heading, up to four channel buttons in a two-by-two grid
 * and at most two lines of reference text. All sizes come from a 300-unit design width, so
 * positions scale with the view's actual width. applyTheme picks the channel colors and background
 * for the current theme. layoutChannels places the buttons again whenever the size or visibility
 * changes. onDraw reads each channel's enabled and active state from MainActivity's dataSink on
 * every pass. Before this runs, channelViews must hold four entries and gestureDetector must be
 * set.
 */
package com.mideto.hscope.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.core.view.GestureDetectorCompat;

import com.mideto.Config;
import com.mideto.MathUtils;
import com.mideto.ShapeView;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

public class ChannelRefView extends RelativeLayout {

    public static final int defaultMode = 0;

    public GestureDetectorCompat gestureDetector;
    public Paint textPaint, channelPaint;
    public ShapeView[] channelViews;
    public volatile String refText;
    public int[] channelColors;
    public int labelColor, disabledColor;
    public float scale;

    public ChannelRefView(Context context) {
        super(context);
    }

    public ChannelRefView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChannelRefView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void layoutChannels() {
        // Design units become pixels through width / 300. A 600 px wide view gives scale 2, so the
        // 32-unit padding becomes 64 px.
        scale = getWidth() / 300.0f;

        float padding = 32.0f;
        float buttonHeight = 52.0f;
        float topOffset = 60.0f;
        int paddingPixels = (int) (padding * scale);
        int buttonHeightPixels = (int) (buttonHeight * scale);
        int availableWidth = getWidth() - 2 * paddingPixels;
        int gap = paddingPixels / 2;

        // Two buttons and one gap share the width inside the padding. At width 300 (scale 1):
        // padding 32, available 236, gap 16, each button (236 - 16) / 2 = 110. The rows then run
        // from y 60 to 112 and from 128 to 180.
        int buttonWidth = (availableWidth - gap) / 2;

        int topPosition = (int) (topOffset * scale);
        int bottomPosition = topPosition + buttonHeightPixels;
        int nextTopPosition = bottomPosition + gap;

        channelViews[0].setBounds(paddingPixels, topPosition, paddingPixels + buttonWidth, bottomPosition);
        // The right column ends at the far padding edge instead of at left + buttonWidth. Any
        // pixel lost to integer division therefore goes to the right buttons.
        channelViews[1].setBounds(paddingPixels + buttonWidth + gap, topPosition, getWidth() - paddingPixels, bottomPosition);
        channelViews[2].setBounds(paddingPixels, nextTopPosition, paddingPixels + buttonWidth, nextTopPosition + buttonHeightPixels);
        // The fourth button copies its horizontal extent from button 1 and its vertical extent
        // from button 2. It must be placed after both of them.
        channelViews[3].setBounds(channelViews[1].bounds.left, channelViews[2].bounds.top, channelViews[1].bounds.right, channelViews[2].bounds.bottom);
    }

    public final void applyTheme() {
        // channelColors index i is used for channel i in onDraw. The white-background set is
        // darker than the other set.
        if (Config.getInstance().whiteBackground) {
            channelColors = new int[]{
                    android.graphics.Color.parseColor("#0495b3"),
                    android.graphics.Color.parseColor("#00994f"),
                    android.graphics.Color.parseColor("#996b15"),
                    android.graphics.Color.parseColor("#994000")
            };
            labelColor = Color.BLACK;
            disabledColor = Color.GRAY;
            setBackgroundResource(R.drawable.digital_panel_white);
        } else {
            channelColors = new int[]{
                    android.graphics.Color.parseColor("#05d6ff"),
                    android.graphics.Color.parseColor("#00ed7a"),
                    android.graphics.Color.parseColor("#ffb424"),
                    android.graphics.Color.parseColor("#e76100")
            };
            labelColor = getResources().getColor(R.color.whitesmoke);
            labelColor = Color.WHITE;
            disabledColor = Color.GRAY;
            setBackgroundResource(R.drawable.menu_panel_ref);
        }
    }

    public final void setWrappedText(String text) {
        // Null or empty input stores "", which onDraw still passes to split and draws as one empty
        // line.
        if (text == null || text.isEmpty()) {
            refText = "";
            return;
        }

        // Replace line breaks with spaces and collapse double spaces
        String cleaned = text.replace("\n", " ").replace("  ", " ");

        StringBuilder sb = new StringBuilder(cleaned.length());
        int count = 0;

        // A newline is forced after every 12 characters, ignoring word boundaries. A 26-character
        // string becomes lines of 12, 12 and 2. When the length is an exact multiple of 12 a
        // trailing newline is added, and String.split drops the empty string after it.
        for (int i = 0; i < cleaned.length(); i++) {
            sb.append(cleaned.charAt(i));
            count++;

            if (count == 12) {
                sb.append("\n");
                count = 0; // Visszaállítjuk a számlálót
            }
        }

        refText = sb.toString();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until textPaint has been assigned. Text sizes use the scale from the
        // last layoutChannels call.
        if (textPaint != null) {
            textPaint.setTextSize(28 * scale);
            // Blind mode draws the heading and active channels in black instead of theme colors.
            if (Config.isBlindMode()) {
                textPaint.setColor(Color.BLACK);
            } else {
                textPaint.setColor(labelColor);
            }
            canvas.drawText("REF", 30 * scale, 39 * scale, textPaint);

            for (int i = 0; i < 4; i++) {
                // Channels that are not enabled are skipped entirely. Enabled ones use their
                // channel color when active and disabledColor when not.
                if (MainActivity.getInstance().dataSink.channels[i].enabled) {
                    boolean state = MainActivity.getInstance().dataSink.isChannelActive(i);

                    if (state) {
                        if (Config.isBlindMode()) {
                            channelPaint.setColor(Color.BLACK);
                        } else {
                            channelPaint.setColor(channelColors[i]);
                        }
                    } else {
                        channelPaint.setColor(disabledColor);
                    }
                    ShapeView arrow = channelViews[i];
                    float labelHeight = arrow.bounds.height();
                    // The label text height is 30% of the button height. For a 52 px button that
                    // is 15.6 px.
                    float textSize = labelHeight * 0.3f;
                    MathUtils.setTextSizeToHeight(arrow.textPaint, textSize, arrow.text);
                    arrow.updateTextLayout();
                    channelViews[i].draw(canvas);
                }
            }

            if (refText != null) {
                textPaint.setTextSize(20 * scale);
                // Draw at most two lines
                int i=1;
                // The counter starts at 1 and the loop breaks once it passes 2, so only the first
                // two wrapped lines are drawn. Each line moves down by the font's full height;
                // ascent is negative, hence the negation.
                float textY = 225*scale;
                for (String line : refText.split("\n")) {
                    canvas.drawText(line, 38*scale, textY, textPaint);
                    textY += -textPaint.ascent() + textPaint.descent();
                    if(++i > 2) break;
                }
            }
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The buttons depend on the width, so they are placed again on every size change.
        layoutChannels();
    }

    /**
     * The gesture detector's result becomes the return value, which tells the framework whether
     * the touch was consumed.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Pass the event to the gesture detector
        return this.gestureDetector.onTouchEvent(event);
    }

    @Override
    public final void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Showing or hiding the panel also recomputes the button bounds from the current width.
        layoutChannels();
    }
}
