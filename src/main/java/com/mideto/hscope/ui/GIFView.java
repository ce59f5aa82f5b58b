/*
 * Plays a GIF decoded from a raw resource on a black background, looping it and stretching it to
 * fill the view.
 */
package com.mideto.hscope.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.mideto.hscope.R;

public class GIFView extends View {
    public final Movie movie;
    public long startTimeMillis;

    public GIFView(Context context) {
        super(context);
        movie = Movie.decodeStream(context.getResources().openRawResource(R.raw.system_failure));
    }

    public GIFView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        movie = Movie.decodeStream(context.getResources().openRawResource(R.raw.system_failure));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);

        if (isInEditMode()) {
            return;
        }

        super.onDraw(canvas);

        long now = SystemClock.uptimeMillis();
        // Playback time starts at the first draw, and the elapsed time modulo the movie's duration
        // loops it: 2500 ms into a 1000 ms movie shows frame time 500.
        if (startTimeMillis == 0) {
            startTimeMillis = now;
        }

        int relTime = (int) ((now - startTimeMillis) % movie.duration());
        movie.setTime(relTime);
        // Width and height are scaled separately, so the aspect ratio is not kept.
        canvas.scale((float)this.getWidth() / movie.width(), (float)this.getHeight() / movie.height() );
        movie.draw(canvas, 0, 0);

        // Invalidating from onDraw schedules another frame, so the animation redraws continuously
        // while shown.
        this.invalidate();
    }
}
