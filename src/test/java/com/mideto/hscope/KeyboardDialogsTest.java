/*
 * Opens three dialogs as a user would and types into them with touch events at computed points.
 * The dialogs are the displacement field's unit keyboard, the cloud-ID number keyboard reached
 * through the file panel's import choice, and the settings dialog that takes a hardware key. Key
 * positions are fractions of the keyboard view's size laid over the grid each keyboard draws, so
 * they follow whatever size the layout gives the view. The texts of each dialog also go through
 * Words.check.
 */
package com.mideto.hscope;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.mideto.DialogClickListener;
import com.mideto.KeyPressDialog;
import com.mideto.KeyboardCapDialog;
import com.mideto.KeyboardDialog;
import com.mideto.PrefsStore;
import com.mideto.SettingsFragment;
import com.mideto.WaveformDetailsDialog;
import com.mideto.WaveformImportDialog;
import com.mideto.hscope.ui.DualTextView;
import com.mideto.hscope.ui.KeyboardNoEngCapView;
import com.mideto.hscope.ui.KeyboardNoView;
import com.mideto.hscope.tools.Words;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Number keyboards (displacement, cloud ID import) and the key-assignment dialog. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardDialogsTest {
    private MainActivity act;

    @Before
    public void start() {
        act = AppUnderTest.open().get();
    }

    /**
     * Dialogs that a click posts are shown only after the looper runs, so this idle comes before
     * ShadowDialog is asked for them.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); }

    /** Presses the keyboard at (fx, fy), given as fractions of its width and height. */
    private static void press(View kb, float fx, float fy) {
        // Down and up share the down time t, with the up 20 ms later, so the view sees a short tap
        // at a single point.
        long t = SystemClock.uptimeMillis();
        float x = fx * kb.getWidth(), y = fy * kb.getHeight();
        // The events go straight to the keyboard view, so x and y are in the view's own frame, not
        // the window's.
        kb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        kb.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Key in column col (of 6) and row row (of 3): the unit keyboard's grid. */
    private static void capKey(View kb, int col, int row) { press(kb, (col + 0.5f) / 6, (row + 0.5f) / 3); }

    /** Key in column col (of 6) and row row (of 2) below the number keyboard's top 30 % text area. */
    private static void numKey(View kb, int col, int row) { press(kb, (col + 0.5f) / 6, 0.3f + (row + 0.5f) * 0.35f); }

    @Test // the displacement field opens the unit keyboard; typed digits and the unit land in the field
    public void displacementKeyboardFillsTheField() {
        // The details dialog is shown first; once the keyboard is confirmed and closed, the
        // details dialog must still be showing.
        WaveformDetailsDialog details = new WaveformDetailsDialog(act);
        details.show();
        DualTextView cc = details.findViewById(R.id.setCCText);
        cc.setRightText("N/A");
        cc.setOnClickListener(new DialogClickListener(cc, 16)); // as ClickActionHandler case 2 wires it
        cc.performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof KeyboardCapDialog && d.isShowing());
        Words.check(d);
        KeyboardNoEngCapView kb = d.findViewById(R.id.numberKeyboard);
        assertEquals("", kb.input); // "N/A" starts blank, in litres
        capKey(kb, 0, 1); // 1
        capKey(kb, 0, 2); // 6
        capKey(kb, 4, 2); // 0
        capKey(kb, 5, 0); // backspace
        capKey(kb, 0, 0); // unit L -> cc
        // The keys 1, 6, 0 and then backspace leave "16". The unit key changes the unit but leaves
        // the digits as they are.
        assertEquals("16", kb.input);
        capKey(kb, 5, 2); // confirm
        // Confirm writes the digits, a space and the chosen unit into the field's right text, and
        // it closes only the keyboard.
        assertEquals("16 cc", cc.rightText);
        assertFalse(d.isShowing());
        assertTrue(details.isShowing());
    }

    @Test // the file panel's import "by cloud ID" opens the number keyboard; keys type the ID
    public void cloudIdKeyboardTypesTheId() {
        assertEquals(View.GONE, act.binding.zipPanel.getVisibility()); // the panel shows only when opened
        MainActivity.getExporter().togglePanel(false);
        idle();
        RecyclerView files = act.binding.fileList;
        assertTrue(Words.check(files.getChildAt(0), "") > 0);
        files.getChildAt(0).findViewById(R.id.importBtn).performClick(); // the list header's import icon
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice instanceof WaveformImportDialog);
        Words.check(choice);
        // Choosing the cloud ID closes the chooser and opens the number keyboard, as the
        // assertions that follow check.
        choice.findViewById(R.id.sharerImportBtn).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof KeyboardDialog && d.isShowing());
        Words.check(d);
        assertFalse(choice.isShowing());
        KeyboardNoView kb = d.findViewById(R.id.numberKeyboard);
        numKey(kb, 0, 0); // 1
        numKey(kb, 1, 0); // 2
        numKey(kb, 4, 1); // 0
        numKey(kb, 3, 1); // 9
        numKey(kb, 5, 0); // backspace
        press(kb, 0.5f, 0.1f); // the text area is no key
        // The keys 1, 2, 0, 9 and then backspace give "120"; the press in the text area added
        // nothing.
        assertEquals("120", kb.input);
        d.findViewById(R.id.backLayout).performClick();
        assertFalse(d.isShowing());
    }

    @Test // the settings record-key row opens the key-assignment dialog, which stores the pressed key as the record key ("fkc"); back only closes it
    public void keyPressDialogAssignsTheRecordKey() {
        // The record-key row on settings page 1 is bound as rangeView.
        SettingsFragment.open(1);
        idle();
        SettingsFragment.instance.binding.rangeView.performClick();
        KeyPressDialog d = (KeyPressDialog) ShadowDialog.getLatestDialog();
        Words.check(d);
        // Back closes the dialog and stores nothing, so "fkc" still returns the -1 default.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(d.isShowing());
        assertEquals(-1, PrefsStore.getInt2("fkc", -1));
        // The same dialog is shown again. The volume-up press is consumed, stored under "fkc", and
        // closes the dialog.
        d.show();
        assertTrue(d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(KeyEvent.KEYCODE_VOLUME_UP, PrefsStore.getInt2("fkc", -1));
        assertFalse(d.isShowing());
    }
}
