package com.mideto.hscope.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.time.Duration;
import org.robolectric.shadows.ShadowDialog;

/**
 * Taps a view by its id name as a finger would: at the centre of where it shows, through the touch
 * dispatch of the window on top (a showing dialog, else the activity). Before the tap it finds the
 * topmost clickable view under that point; a view that is covered, hidden or off-screen is not reached.
 */
public final class Taps {
    private Taps() {
    }

    /** Taps the view named {@code name} and runs the main looper for {@code ms} as the clock runs; returns what it printed. */
    public static String tap(Activity activity, String name, long ms) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean onDialog = dialog != null && dialog.isShowing();
        View root = onDialog ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        View target = id == 0 ? null : findShown(root, id);
        String result;
        if (target == null) {
            result = "[tap] " + name + ": not shown";
        } else {
            int[] at = new int[2];
            target.getLocationInWindow(at);
            float x = at[0] + target.getWidth() / 2f;
            float y = at[1] + target.getHeight() / 2f;
            View hit = hit(root, x, y);
            if (hit == null || !(hit == target || isAncestor(target, hit))) {
                result = "[tap] " + name + ": covered by " + describe(hit);
            } else {
                long t = SystemClock.uptimeMillis();
                MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
                MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
                if (onDialog) {
                    dialog.dispatchTouchEvent(down);
                    dialog.dispatchTouchEvent(up);
                } else {
                    activity.dispatchTouchEvent(down);
                    activity.dispatchTouchEvent(up);
                }
                down.recycle();
                up.recycle();
                result = "[tap] " + name + ": reached at " + (int) x + "," + (int) y;
            }
        }
        for (long run = 0; run < ms; run += 50) { // looper time keeps pace with the real time that sources run in
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, ms - run)));
            try {
                Thread.sleep(Math.min(50, ms - run));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return result;
    }

    private static View findShown(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == id && v.getWidth() > 0 && v.getHeight() > 0) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View found = findShown(g.getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The topmost visible view at (x, y) that takes touches (clickable, or handling them itself), as the window's dispatch would meet it. */
    private static View hit(View v, float x, float y) {
        if (v.getVisibility() != View.VISIBLE) return null;
        int[] at = new int[2];
        v.getLocationInWindow(at);
        if (x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) return null;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            java.util.List<View> children = new java.util.ArrayList<>();
            for (int i = 0; i < g.getChildCount(); i++) children.add(g.getChildAt(i));
            children.sort((a, b) -> Float.compare(a.getZ(), b.getZ())); // the dispatch meets raised children first
            for (int i = children.size() - 1; i >= 0; i--) {
                View found = hit(children.get(i), x, y);
                if (found != null) return found;
            }
        }
        return v.isClickable() || v.isLongClickable() || handlesTouch(v.getClass()) ? v : null;
    }

    /** A view class of the app that handles touches itself. */
    private static boolean handlesTouch(Class<?> c) {
        for (; c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            try {
                c.getDeclaredMethod("onTouchEvent", MotionEvent.class);
                return true;
            } catch (NoSuchMethodException e) {
                // look further up
            }
        }
        return false;
    }

    private static boolean isAncestor(View ancestor, View v) {
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p == ancestor) return true;
        }
        return false;
    }

    private static String describe(View v) {
        if (v == null) return "nothing that takes a tap";
        String name = v.getClass().getSimpleName();
        if (v.getId() != View.NO_ID) {
            try {
                name += " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                name += " #0x" + Integer.toHexString(v.getId());
            }
        }
        return name;
    }
}
