/*
 * A frame layout that draws a centred warning message with a running stopwatch below it. Making
 * the view visible records a start time and starts a java.util.Timer. Every 25 ms the timer
 * computes the elapsed milliseconds on its own thread and posts a message to the handler. The
 * handler formats the time and redraws on the thread that created it. Hiding the view cancels the
 * timer. Detaching also cancels it and remembers whether the view was visible, so that reattaching
 * can resume against the same start time. Text sizes are fitted to the view height, and onDraw
 * stacks the two lines using their measured bounds.
 */
package com.mideto.hscope.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mideto.Helpers;
import com.mideto.TypefaceCache;
import com.mideto.DrawUtils;
import com.mideto.PaintUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class WarningView extends FrameLayout {

    private String warningText;
    private String timeText;
    Paint warningPaint;
    Paint timePaint;
    Rect warningBounds;
    Rect timeBounds;
    Timer timer;
    private long startTime;		  //display time text
    private long currentTime;		//display time text
    /**
     * Written by the timer thread and read on the handler's thread, hence volatile.
     */
    private volatile long elapsedMillis;			//display time text

    private int centerX;
    private int baselineY;
    private boolean resumeTimer;

    // Handler для обновления текста таймера
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // For elapsedMillis 125250: 125 whole seconds, %3600 gives 125, /60 gives 2. The
            // second field is 125 % 60 = 5 and the third is 250, giving "02 : 05 . 250".
            long h = elapsedMillis/1000 % 3600/60;
            long m = elapsedMillis/1000 % 60;
            long s = elapsedMillis % 1000;
            timeText = String.format("%02d : %02d . %03d", h, m, s);
            requestLayout();
            invalidate();
        }
    };



    public void setWarningText(String text) {
        warningText = text;
        requestLayout();
        invalidate();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Text is only measured once the view has a real width.
        if (getWidth() > 0) {
            int width = getWidth() / 2;
            centerX = width;
            // warning text height relative to view height
            float textSize = getHeight() * 0.112F;
            PaintUtils.fitTextSize(warningPaint, (int) textSize, warningText);
            warningPaint.getTextBounds(warningText, 0, warningText.length(), warningBounds);
            // The time paint is fitted against a fixed template in the same layout as the
            // handler's format, so timeBounds is measured once instead of on every tick.
            PaintUtils.fitTextSize(timePaint, (int) (getHeight() * 0.14F), "00 : 00 . 000");
            timePaint.getTextBounds("00 : 00 . 000", 0, "00 : 00 . 000".length(), timeBounds);
        }
        requestLayout();
        invalidate();
    }


    public WarningView(Context context) {
        super(context);
        init();
    }


    public WarningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public WarningView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {
        warningText = "";
        timeText = "";
        warningPaint = DrawUtils.makePaint(0xFFFFFFFF, Paint.Style.FILL, 1, 180);
        // In the layout editor the font is not loaded and the default typeface is used.
        if (!isInEditMode()) warningPaint.setTypeface(TypefaceCache.getTypeface(getContext(), Helpers.of("fonts").append(File.separator).append("bender.ttf").toString()));
        warningPaint.setTextSize(14);
        warningPaint.setAntiAlias(true);
        warningPaint.setTextAlign(Paint.Align.CENTER);
        timePaint = DrawUtils.makePaint(0xFFFFFFFF, Paint.Style.FILL, 1, 180);
        if (!isInEditMode()) timePaint.setTypeface(TypefaceCache.getTypeface(getContext(), Helpers.of("fonts").append(File.separator).append("bender.ttf").toString()));
        timePaint.setTextSize(14);
        timePaint.setAntiAlias(true);
        timePaint.setTextAlign(Paint.Align.LEFT);
        warningBounds = new Rect();
        timeBounds = new Rect();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //baseline y for warning text
        baselineY = (int) ((getHeight() / 2) + (getHeight() * 0.03F) + warningBounds.height());
        canvas.drawText(warningText, centerX, baselineY, warningPaint);
        //baseline y for time text
        baselineY = (int) ((warningBounds.height() * 0.9F) + timeBounds.height() + baselineY);
        long nowTime = System.currentTimeMillis();
        // The time paint is left-aligned, so half the template width is subtracted to centre the
        // line on centerX.
        canvas.drawText(timeText, centerX - timeBounds.width()/2, baselineY, timePaint);
    }


    @Override
    public void setVisibility(int visibility) {
        // Returning early keeps a repeated VISIBLE call from starting a second timer.
        if (getVisibility() == visibility) {
            return;
        }

        if (visibility == VISIBLE) {
            startTime = System.currentTimeMillis();
            timer = new Timer();
            TimerTask timerTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    currentTime = System.currentTimeMillis();
                    elapsedMillis = currentTime - startTime;
                    Message msg = handler.obtainMessage(1);
                    msg.sendToTarget();
                }
            };
            // The first tick runs immediately and later ticks repeat every 25 ms at a fixed rate.
            timer.scheduleAtFixedRate (timerTask, 0, 25);

        } else {
            if (timer != null) {
                // cancel stops future runs, and purge drops the cancelled task from the timer's
                // queue.
                timer.cancel();
                timer.purge();
            }
        }

        super.setVisibility(visibility);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reuses the old startTime, so the displayed time includes the period spent detached.
        if (resumeTimer && timer == null && getVisibility() == VISIBLE) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    currentTime = System.currentTimeMillis();
                    elapsedMillis = currentTime - startTime;
                    handler.obtainMessage(1).sendToTarget();
                }
            }, 0, 25);
        }
        resumeTimer = false;
    }


    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            // Visibility is captured before cancelling, so onAttachedToWindow knows whether to
            // restart.
            resumeTimer = getVisibility() == VISIBLE;
            timer.cancel();
            timer.purge();
            timer = null;
        }
        // Drops ticks already queued, so no redraw arrives after the view leaves the window.
        handler.removeMessages(1);
        super.onDetachedFromWindow();
    }


}
