/*
 * Drives the settings dialogs of the running app the way a user would: button clicks, spinner
 * rows, the number-entry dialog and touches on views that draw their own buttons. It then asserts
 * on the model objects those dialogs write to. Each test starts from a freshly opened MainActivity
 * and takes the controller from the scope fragment's binding. After every interaction the main
 * looper is idled, so posted work, dismissals and spinner callbacks have run before the asserts.
 * Dialogs are reached through ShadowDialog.getLatestDialog, so each check reads whichever dialog
 * opened last.
 */
package com.mideto.hscope;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ListView;
import com.mideto.ChannelSelectorDialog;
import com.mideto.DivSelectorDialog;
import com.mideto.DspSettingsDialog;
import com.mideto.FilterBank;
import com.mideto.OscilloscopeView;
import com.mideto.ProtocolEntry;
import com.mideto.XySettingsDialog;
import com.mideto.hscope.ui.ChannelDigitalView;
import com.mideto.hscope.ui.ChannelNamesGridView;
import com.mideto.hscope.tools.Taps;
import com.mideto.hscope.ui.ChannelScopeView;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;
import com.mideto.hscope.tools.Words;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings dialogs: DSP, XY div/preset, channel name grid and the refused decoder settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogsTest {
    /**
     * Set again before every test, so no activity state carries over between tests.
     */
    private MainActivity act;
    private ModuleMenuListener menu;

    @Before
    public void start() {
        act = AppUnderTest.open().get();
        // Read through the static ScopeFragment.instance, so AppUnderTest.open must already have
        // attached the scope fragment.
        menu = ScopeFragment.instance.binding.controller;
    }

    /**
     * Advances the looper clock by two seconds and runs every task that falls due in that span,
     * including delayed ones.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); }

    /**
     * The id must exist in the activity's own layout; a view that only lives in a dialog is not
     * found here.
     */
    private void click(int id) { act.findViewById(id).performClick(); idle(); }

    private static MotionEvent down(float x, float y) {
        // Only an ACTION_DOWN, with down time and event time both now; enough for views that act
        // on the down itself.
        long t = SystemClock.uptimeMillis(); return MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
    }

    /** Opens the spinner's drop-down and taps row {@code pos}, as a user would. */
    private static void choose(MaterialSpinner s, int pos) {
        // Opening the spinner creates its popup; the popup's content view must be a ListView for
        // the cast that follows.
        s.performClick();
        ((ListView) s.popup.getContentView()).performItemClick(null, pos, pos);
        idle();
    }

    @Test // dspCh1Btn opens the filter dialog for CH2; filter type and frequency reach FilterBank slot 1
    public void dspDialogSetsTheChannelFilter() {
        click(R.id.dspCh1Btn);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof DspSettingsDialog && d.isShowing());
        Words.check(d);
        DspSettingsDialog dsp = (DspSettingsDialog) d;
        FilterBank bank = dsp.settings;
        // Index 1 is the second channel, which the next line checks by matching the dialog title
        // against channel 1's label.
        assertEquals(1, bank.selectedIndex);
        assertEquals(menu.controller.getChannel(1).label, dsp.titleView.getText().toString());
        choose(dsp.filterSpinner, 1); // Low-Pass
        // Picking a filter row enables that slot; row 1 must map to filterKind 1.
        assertTrue(bank.isEnabled(1));
        assertEquals(1, bank.filters[1].filterKind);
        // Opens a separate AlertDialog for number entry, so getLatestDialog now returns it rather
        // than the DSP dialog.
        dsp.freqInput.performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog(); // the number entry of EditTextView
        ((EditText) shadowOf(ask).getView()).setText("2000");
        // The value is committed only through the positive button; idling lets it reach both the
        // bank and the row's text.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2000.0, bank.filters[1].passFrequencySetting, 0);
        // The row shows the entered value as typed, with no decimal part.
        assertEquals("2000", dsp.freqInput.rightText);
        dsp.invertToggle.performClick(); // inverting needs a licence the stand-in refuses
        // After the click the toggle reads unchecked again and the bank slot stays uninverted;
        // both are checked.
        assertFalse(dsp.invertToggle.isChecked());
        assertFalse(bank.inverted[1]);
        dsp.findViewById(R.id.dspSetCloseBtn).performClick();
        assertFalse(dsp.isShowing());
    }

    @Test // a band-pass picked before any source runs keeps its 50 Hz stop frequency once the demo gives the filters its rate
    public void bandPassStopFrequencyReturnsOnceASourceRuns() {
        click(R.id.dspCh1Btn);
        DspSettingsDialog dsp = (DspSettingsDialog) ShadowDialog.getLatestDialog();
        // With no source yet the filters have no sample rate, so the band-pass is set up before
        // any rate exists.
        choose(dsp.filterSpinner, 3); // Band-Pass, while the sample rate is still 0
        dsp.findViewById(R.id.dspSetCloseBtn).performClick();
        click(R.id.demoBtn);
        Taps.run(2000); // the demo's frames hand their sample rate to the filters
        // Any rate above 100 shows that the demo frames reached the filter bank.
        assertTrue(dsp.settings.sampleRate > 100);
        click(R.id.dspCh1Btn);
        // A freshly shown DSP dialog reads the stored stop frequency; it must still show 50 after
        // the rate arrived.
        assertEquals("50", ((DspSettingsDialog) ShadowDialog.getLatestDialog()).freqWInput.rightText);
    }

    @Test // the XY view's div button opens the division picker (a row sets the grid step); set opens the preset picker
    public void xyDivAndPresetDialogs() {
        click(R.id.xyBtn);
        RelativeLayout math = menu.views.layoutMath;
        // The XY graph is taken as the last child of layoutMath, so it must be the view most
        // recently added there.
        OscilloscopeView xy = (OscilloscopeView) math.getChildAt(math.getChildCount() - 1);
        // The div button is drawn by the graph itself and has no view of its own, so a touch at
        // its bounds' centre stands in for a click.
        xy.dispatchTouchEvent(down(xy.divButton.bounds.centerX(), xy.divButton.bounds.centerY()));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof DivSelectorDialog && d.isShowing());
        Words.check(d);
        d.findViewById(R.id.div3).performClick(); // 0.5 per division
        assertEquals(0.5, xy.graph.xStep, 0);
        // Choosing a row also dismisses the picker.
        assertFalse(d.isShowing());
        xy.dispatchTouchEvent(down(xy.setButton.bounds.centerX(), xy.setButton.bounds.centerY()));
        d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof XySettingsDialog && d.isShowing());
        Words.check(d);
        choose((MaterialSpinner) d.findViewById(R.id.setPresetSpinner), 1);
        // Preset row 1 switches the XY model to two channels.
        assertTrue(xy.scopeModel.dualChannel);
        d.findViewById(R.id.btn_dialog_close).performClick();
        assertFalse(d.isShowing());
        xy.dispatchTouchEvent(down(xy.setButton.bounds.centerX(), xy.setButton.bounds.centerY()));
        // A freshly shown preset dialog starts on row 1, so the choice was kept rather than reset.
        assertEquals(1, ((MaterialSpinner) ShadowDialog.getLatestDialog().findViewById(R.id.setPresetSpinner)).getSelectedIndex());
    }

    /** A finger tap through the view's own gesture detector; the single tap is confirmed after the double-tap timeout. */
    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP follows 50 ms after the DOWN, with the same down time, so the pair forms one
        // short tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test // tapping a channel's name opens the name grid; a cell renames the channel
    public void channelNameGridRenamesTheChannel() {
        click(R.id.demoBtn);
        Taps.run(2000); // the demo's first frames open CH1's panel and lay out its controls
        ChannelScopeView ch = menu.views.channelScopeView1;
        // channelRect is where the view draws the channel name; a tap at its centre goes through
        // the view's own gesture handling.
        tap(ch, ch.channelRect.centerX(), ch.channelRect.centerY());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ChannelSelectorDialog && d.isShowing());
        ChannelNamesGridView grid = d.findViewById(R.id.gridView);
        String name = ((ProtocolEntry) grid.items.get(1)).name; // cell 0 is the default "CH-1"
        // Guards the rename check: if the cell held the current name, the later asserts would pass
        // without any change.
        assertNotEquals(ch.channelName, name);
        // Column 0, row 1 centre: x is leftMargin plus half a cell width, y is topMargin plus one
        // cell height and one gap plus half a cell height; the asserts need that cell to be items
        // index 1.
        grid.dispatchTouchEvent(down(grid.leftMargin + grid.cellWidth / 2,
                grid.topMargin + grid.cellHeight + grid.verticalGap + grid.cellHeight / 2)); // column 0, row 1
        idle();
        assertEquals(name, ch.channelName);
        // The rename reaches the controller too, not just the view's drawn name.
        assertEquals(name, menu.controller.getChannel(0).label);
        assertFalse(d.isShowing());
    }

    @Test // the decoder settings under the logic lanes need a licence the stand-in refuses; no dialog opens
    public void decoderSettingsTapIsRefused() {
        click(R.id.digitalBtn);
        ChannelDigitalView logic = menu.views.channelDigitalView;
        boolean[] was = new boolean[4];
        // Snapshot of the four channels' enabled flags, so the refused tap can be shown to change
        // none of them.
        for (int i = 0; i < 4; i++) was[i] = act.bufferManager.activeChannels[i].enabled;
        // Horizontal middle of the logic view; the height is multiplied by the view's scale field
        // so it lands on the decoder row the view lays out.
        tap(logic, logic.getWidth() / 2f, 190 * logic.scale);
        // Null means no dialog was created at any point in this test.
        assertNull(ShadowDialog.getLatestDialog());
        for (int i = 0; i < 4; i++) assertEquals(was[i], act.bufferManager.activeChannels[i].enabled);
        // Capture still runs, so the refused tap did not fall through to another action.
        assertTrue(act.bufferManager.running);
        tap(logic, logic.getWidth() * 0.75f, 1); // the same gesture path: the upper-right strip stops capture
        assertFalse(act.bufferManager.running);
    }
}
