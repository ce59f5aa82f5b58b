/*
 * Gives tests and RunApp a finger on the running UI. tap takes the topmost window from
 * WindowManagerGlobal's roots and resolves a name to a shown view. It then checks with its own hit
 * search that the point would reach that view, and only then sends a synthetic gesture through
 * that window's root. A name's prefix selects the mode: a plain id or text: taps the centre,
 * swipe: drags up, xy: taps given offsets, type: sends keys to the focused field. After each
 * action run moves the main looper in step with real time so time-driven sources keep making
 * frames.
 */
package com.mideto.hscope.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Taps a view by its id name as a finger would: at the centre of where it shows, through the touch
 * dispatch of the window on top (a pop-up, a dialog, else the activity). Before the tap it finds the
 * topmost clickable view under that point; a view that is covered, hidden or off-screen is not reached.
 */
public final class Taps {
    /**
     * Static helpers only; no instances.
     */
    private Taps() {
    }

    /**
     * Taps the view named {@code name} (an id name, or {@code text:Word} for the view showing that word, such as a
     * row of a spinner's drop-down, {@code _} for a space; {@code swipe:name} draws a finger up along that view instead; {@code type:Text} types
     * Text on the keyboard into the field that has the focus, {@code _} for a space; {@code xy:name:X,Y} taps the
     * point X,Y of that view, in its own pixels, such as a button it draws itself) and runs the main looper for {@code ms} as the clock runs; returns what it printed.
     */
    public static String tap(Activity activity, String name, long ms) {
        List<View> windows = windows(activity);
        // windows lists roots lowest first and is never empty, so its last entry is the window on
        // top.
        View root = windows.get(windows.size() - 1); // only the window on top takes the tap
        if (name.startsWith("type:")) { // its keys, down and up, through the window's key dispatch to the focused view
            // Characters become key down and up events from the virtual keyboard map; "_" is
            // turned into a space first.
            for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(name.substring(5).replace('_', ' ').toCharArray())) root.dispatchKeyEvent(e);
            run(ms);
            View focused = root.findFocus();
            return "[tap] " + name + ": " + (focused instanceof TextView ? "the field holds \"" + ((TextView) focused).getText() + "\"" : "no field has the focus");
        }
        // "xy:graph:10,20" splits on colons and commas into ["xy", "graph", "10", "20"]: the view
        // name, then the X and Y offsets.
        String[] xy = name.startsWith("xy:") ? name.split("[:,]") : null;
        String viewName = xy == null ? name : xy[1];
        // Looks only in the top window; a view in a lower window is never tapped through.
        View target = find(root, activity, viewName);
        String result;
        if (target == null) {
            // Searched only to report where the view is; the tap is not sent when the view lies
            // below the top window.
            for (View below : windows) if (below != root && find(below, activity, viewName) != null) target = below;
            result = "[tap] " + name + (target == null ? ": not shown" : ": under the window of " + describe(root));
        } else {
            int[] at = new int[2];
            target.getLocationInWindow(at);
            // A view at (100,40) sized 200x60 is tapped at (200,70); with xy offsets 10,20 the
            // point is (110,60).
            float x = at[0] + (xy == null ? target.getWidth() / 2f : Float.parseFloat(xy[2]));
            float y = at[1] + (xy == null ? target.getHeight() / 2f : Float.parseFloat(xy[3]));
            View hit = hit(root, x, y);
            // reached: the view itself, a view inside it, or the one around it that handles its touches (a list's row)
            if (hit == null || !(hit == target || isAncestor(target, hit) || isAncestor(hit, target) && !takesTouch(target))) {
                result = "[tap] " + name + ": covered at " + (int) x + "," + (int) y + " by " + describe(hit);
            } else {
                boolean swipe = name.startsWith("swipe:"); // a finger drawn up along the view, half its height, held, lifted
                long t = SystemClock.uptimeMillis();
                // A swipe ends half the view's height above where it starts; a plain tap stays
                // put.
                float toY = swipe ? y - target.getHeight() / 2f : y;
                for (int step = 0; step <= 13; step++) { // the window's root hands it to its activity, dialog or popup
                    // Step 0 is the DOWN, step 13 the UP, and the steps between are MOVEs that
                    // only a swipe sends.
                    int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 13 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                    if (!swipe && action == MotionEvent.ACTION_MOVE) continue;
                    // Times run 0, 20 ... 200 ms over steps 0 to 10, then 300, 350 and 400 ms; a
                    // plain tap is a DOWN at 0 and an UP at 400 ms.
                    long when = step <= 10 ? 20 * step : 50 * step - 250; // held still 200 ms, so nothing flings
                    // The finger reaches toY at step 10 and stays there for the remaining steps.
                    MotionEvent e = MotionEvent.obtain(t, t + when, action, x, y + (toY - y) * Math.min(step, 10) / 10, 0);
                    root.dispatchTouchEvent(e);
                    // The event goes back to MotionEvent's pool once dispatch has returned.
                    e.recycle();
                }
                result = "[tap] " + name + ": reached at " + (int) x + "," + (int) y;
            }
        }
        // The looper runs for ms even when the tap was not sent.
        run(ms);
        return result;
    }

    /** Runs the main looper for {@code ms} as the clock runs (sources make their frames in real time). */
    public static void run(long ms) {
        // The looper moves in slices of at most 50 ms, each followed by an equal real sleep: ms
        // 120 gives 50, 50 and 20.
        for (long run = 0; run < ms; run += 50) { // looper time keeps pace with the real time that sources run in
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, ms - run)));
            try {
                Thread.sleep(Math.min(50, ms - run));
            } catch (InterruptedException e) {
                // Keeps the thread's interrupt flag set; the loop still finishes its remaining
                // slices.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The roots of the windows shown over the activity's, lowest first (activity, dialogs, pop-ups). */
    public static List<View> windows(Activity activity) {
        List<View> roots = new ArrayList<>();
        try {
            // Reached by reflection; any failed lookup or call is rethrown as
            // IllegalStateException.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object wm = global.getMethod("getInstance").invoke(null);
            for (String n : (String[]) global.getMethod("getViewRootNames").invoke(wm)) {
                View v = (View) global.getMethod("getRootView", String.class).invoke(wm, n);
                // Keeps only roots that are attached, visible and laid out with a width.
                if (v != null && v.isAttachedToWindow() && v.getVisibility() == View.VISIBLE && v.getWidth() > 0) roots.add(v);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Falls back to the activity's decor view so callers always get at least one root.
        if (roots.isEmpty()) roots.add(activity.getWindow().getDecorView());
        return roots;
    }

    private static View find(View root, Activity activity, String name) {
        // A text: name matches a visible TextView whose text is exactly that word.
        if (name.startsWith("text:")) return findShown(root, 0, name.substring(5).replace('_', ' ')); // "_" stands for a space
        // A swipe: prefix is dropped before the lookup; an unknown name gives id 0 and so no view.
        int id = activity.getResources().getIdentifier(name.replace("swipe:", ""), "id", activity.getPackageName());
        return id == 0 ? null : findShown(root, id, null);
    }

    private static View findShown(View v, int id, String text) {
        // A view that is not VISIBLE hides its whole subtree from the search.
        if (v.getVisibility() != View.VISIBLE) return null;
        boolean match = text == null ? v.getId() == id : v instanceof TextView && text.contentEquals(((TextView) v).getText());
        // A matching view with zero size is passed over, but the search still looks inside it.
        if (match && v.getWidth() > 0 && v.getHeight() > 0) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Later children are searched first, since they draw over earlier ones.
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View found = findShown(g.getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The topmost visible view at (x, y) that takes touches (clickable, scrolling, or handling them itself), as the window's dispatch would meet it. */
    private static View hit(View v, float x, float y) {
        if (v.getVisibility() != View.VISIBLE) return null;
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Bounds are half-open: x equal to the left edge is inside, x equal to left plus width is
        // outside.
        if (x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) return null;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            java.util.List<View> children = new java.util.ArrayList<>();
            for (int i = 0; i < g.getChildCount(); i++) children.add(g.getChildAt(i));
            // The sort is stable, so children of equal Z keep their drawing order; the reversed
            // walk below tries the highest and last-drawn first.
            children.sort((a, b) -> Float.compare(a.getZ(), b.getZ())); // the dispatch meets raised children first
            for (int i = children.size() - 1; i >= 0; i--) {
                View found = hit(children.get(i), x, y);
                if (found != null) return found;
            }
        }
        // When no child claims the point, the view answers only if it takes touches itself;
        // otherwise null lets its parent try.
        return takesTouch(v) ? v : null;
    }

    private static boolean takesTouch(View v) {
        // A view counts as scrolling if it can scroll in any of the four directions from where it
        // is.
        boolean scrolls = v.canScrollVertically(1) || v.canScrollVertically(-1) || v.canScrollHorizontally(1) || v.canScrollHorizontally(-1);
        return v.isClickable() || v.isLongClickable() || scrolls || handlesTouch(v.getClass());
    }

    /** A view class of the app that handles touches itself. */
    private static boolean handlesTouch(Class<?> c) {
        // Walks up the class chain and stops at the first android.* class, so only app classes
        // that declare onTouchEvent count.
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
        // Climbs parents until one is not a View, which ends at the window's root.
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p == ancestor) return true;
        }
        return false;
    }

    private static String describe(View v) {
        // A null hit means no view under the point takes touches.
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
