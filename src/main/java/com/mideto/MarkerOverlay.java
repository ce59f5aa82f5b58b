/*
 * Base layer registered with its host view in the constructor. Each drawOverlay call goes to draw,
 * which ticks startSlot once per frame to count frames per second. Subclasses override draw for
 * their text, and paint uses the bender_light.ttf font at a size read from display setting 13.
 */
package com.mideto;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;

/** Base of the text overlays drawn over a scope view; counts drawn frames per second. */
public class MarkerOverlay extends GraphLayer implements ScopeUpdateCallback {
    public final ScopeView host, view;
    public final Paint paint;
    public boolean visible;
    public int index;
    public Slot startSlot = new Slot(), endSlot;

    /** Events per second, measured over one-second windows. */
    public static final class Slot {
        public int rate, events;
        public long windowStart;

        public final void tick() {
            long now = SystemClock.uptimeMillis();
            events++;
            if (now - windowStart >= 1000) {
                // Example: 45 ticks over 1500 ms give 45 * 1000 / 1500 = 30. Because windowStart
                // starts at 0 and uptime counts from boot, the first tick closes a window at once
                // with a rate near 0.
                rate = (int) (events * 1000 / Math.max(1, now - windowStart));
                events = 0;
                windowStart = now;
            }
        }
    }

    public MarkerOverlay(ScopeView host) {
        // host and view always refer to the same ScopeView.
        this.host = this.view = host;
        this.paint = DrawUtils.makeViewTextPaint(host, 0xffffffff, "bender_light.ttf", DisplaySettings.getSetting(13), 255);
        host.addListener(this);
    }

    public void draw(ScopeView host, Canvas canvas) {
        // A null startSlot turns the frame counting off.
        if (startSlot != null) startSlot.tick();
    }

    /** The view draws its layers through this hook; the text overlays write theirs in draw. */
    @Override
    public void drawOverlay(ScopeView host, Canvas canvas) {
        draw(host, canvas);
    }

    @Override
    public void onEvent(ChartView view, int eventType) {
    }
}
