/*
 * Fails a test when a tap target in a dialog shows no word to read. check(Dialog) drains the
 * Robolectric main looper so layout has run, then counts controls through check(View, String),
 * which skips unseen views, descends into groups and asks word about each clickable leaf. word
 * falls back on text to read a same-sized sibling, and describe names a view for the dump and for
 * failure messages.
 */
package com.mideto.hscope.tools;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Checks that each control a tap can reach shows a word: its own text or hint, or the word laid over
 * its icon. With -Dwords.dump=true it also prints the view tree it checks (class, id, bounds, text).
 */
public final class Words {
    private Words() {
    }

    /** Checks the window of a showing dialog once it is laid out; it must hold at least one control. */
    public static void check(Dialog d) {
        // Runs pending layout first; before that, sizes can still be zero, every view would be
        // skipped, and the zero count would fail the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(d.isShowing() && check(d.getWindow().getDecorView(), "") > 0);
    }

    /** Returns how many controls it checked. */
    public static int check(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0 || v.getHeight() == 0) return 0;
        if (Boolean.getBoolean("words.dump")) System.out.println(indent + describe(v));
        int n = 0;
        // A clickable group is never checked itself; only clickable leaves are counted.
        if (v instanceof ViewGroup g) {
            for (int i = 0; i < g.getChildCount(); i++) n += check(g.getChildAt(i), indent + "  ");
        } else if (v.isClickable()) {
            assertNotNull("no word on " + describe(v), word(v));
            n++;
        }
        return n;
    }

    /** The control's own text or hint, else the word of a same-sized sibling laid over it (an icon's word, a keyboard's keys). */
    private static CharSequence word(View v) {
        if (v instanceof TextView t) return t.length() > 0 ? t.getText() : t.getHint() != null && t.getHint().length() > 0 ? t.getHint() : null;
        ViewGroup p = (ViewGroup) v.getParent();
        for (int i = 0; i < p.getChildCount(); i++) {
            View s = p.getChildAt(i);
            // Only width and height must match, not position: a 48x48 icon button takes the text
            // of a 48x48 TextView in the same parent.
            CharSequence w = s != v && s.getWidth() == v.getWidth() && s.getHeight() == v.getHeight() ? text(s) : null;
            if (w != null) return w;
        }
        return null;
    }

    private static CharSequence text(View v) {
        if (v instanceof TextView t) return t.length() > 0 ? t.getText() : null;
        if (v instanceof ViewGroup g) {
            for (int i = 0; i < g.getChildCount(); i++) if (text(g.getChildAt(i)) != null) return text(g.getChildAt(i));
        }
        return null;
    }

    private static String describe(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        String id = "";
        try {
            // An id with no resource entry throws Resources.NotFoundException, so the raw number
            // is printed instead.
            if (v.getId() != View.NO_ID) id = " #" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            id = " #" + v.getId();
        }
        String text = v instanceof TextView t ? " \"" + t.getText() + "\"" : "";
        return v.getClass().getSimpleName() + id + " [" + at[0] + "," + at[1] + " " + v.getWidth() + "x" + v.getHeight() + "]" + text;
    }
}
