/*
 * Drives the automotive recorder screen through simulated taps on a Robolectric main activity.
 * Setup connects the simulated oscilloscope source, switches to the automotive fragment and keeps
 * that fragment's controller in rec. The record helper runs REC, START and STOP and checks the
 * prepared, finished and sample-count flags after each step, so each test starts from either a
 * stopped recording or the idle screen. Every tap goes through Taps.tap, whose report must contain
 * "reached", so a hidden or covered control fails the test instead of being skipped.
 */
package com.mideto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.mideto.hscope.App;
import com.mideto.hscope.AppUnderTest;
import com.mideto.hscope.AutomotiveFragment;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.ScopeFragment;
import com.mideto.hscope.tools.PickedFolder;
import com.mideto.hscope.tools.Taps;
import java.io.File;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The automotive recorder and its module panel: the controls are tapped where they show. */
@RunWith(RobolectricTestRunner.class)
public class AutomotiveScreenTest {
    MainActivity act;
    ScopeController3 rec;

    @Before
    public void open() {
        act = AppUnderTest.open().get();
        PickedFolder.pick();
        PrefsStore.putInt2(1, "ast"); // START captures (0: a channel leaving its baseline does)
        // The demo source as the scope screen's demoBtn connects it, then the mode command of modeBtn.
        ScopeController5 source = ScopeFragment.instance.binding.controller.state;
        source.device = new OscilloscopeSimulator(source);
        source.setState(5);
        MainActivity.dispatchCommand(1805);
        // Two seconds of main-looper time let the posted mode switch run;
        // AutomotiveFragment.instance is read only after this, so it is the fragment the command
        // opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        rec = AutomotiveFragment.instance.state;
    }

    /**
     * Taps the view with this id with a 500 ms limit; the returned report is also the assertion
     * message, so a failed tap explains itself.
     */
    private void tap(String id) {
        String said = Taps.tap(act, id, 500);
        assertTrue(said, said.contains("reached"));
    }

    /**
     * Leaves a stopped recording with samples: prepared is true after REC and false again after
     * STOP, and finished is polled because the capture completes asynchronously. The last check
     * needs bottomFrame drawn fully opaque (alpha 1, tolerance 0) once STOP is done.
     */
    private void record() throws InterruptedException {
        tap("recorderStopView"); // REC
        assertTrue(rec.prepared);
        tap("manualStartBtn");
        assertTrue(AcquisitionTest.waitFor(() -> rec.finished));
        tap("recorderStopView"); // STOP
        assertFalse(rec.prepared);
        assertTrue(rec.sampleCount > 0);
        assertEquals(1, AutomotiveFragment.instance.binding.bottomFrame.getAlpha(), 0);
    }

    @Test // REC, START and STOP record from the running source; the save question writes Automotive/<title>.zip, Files opens it and shows its details
    public void recordStopAndSave() throws Exception {
        record();
        tap("exportBtn"); // export needs the licence (rb 1536), which the stand-in refuses
        // A refused export shows up only as no dialog being opened, so the absence of a dialog is
        // the check.
        assertNull(ShadowDialog.getLatestDialog());
        tap("modeBtn"); // leaving an unsaved recording asks to save it first
        tap("btn_dialog_ok");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.inputText)).setText("run1");
        tap("confirmBtn");
        File zip = new File(App.appContext.getFilesDir(), "Automotive/run1.zip");
        // The zip is written asynchronously, so its length is polled instead of being checked
        // once.
        assertTrue(AcquisitionTest.waitFor(() -> zip.length() > 0));
        tap("importBtn"); // Files: a tap on its row opens it again (the live digital buffer is refilled from it)
        tap("title1");
        // Opening the file is done when the controller is finished again and its header carries
        // the saved title.
        assertTrue(AcquisitionTest.waitFor(() -> rec.finished && rec.header.getSignalName().equals("run1")));
        assertTrue(rec.sampleCount > 0);
        for (String id : new String[] {"importBtn", "detailsOpenBtn", "detailsEditBtn"}) tap(id); // its Details, model not typed
        android.app.Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("", ((EditText) details.findViewById(R.id.setModelEdit)).getText().toString());
        TextView cc = details.findViewById(R.id.setCCText); // its words are drawn black, so its field is light
        // The field's solid fill colour is read from its GradientDrawable; a luminance above 0.5
        // means a light background.
        assertTrue(Color.luminance(((GradientDrawable) cc.getBackground()).getColor().getDefaultColor()) > 0.5f);
    }

    @Test // CLEAR asks first, then empties the recording
    public void clearAfterRecording() throws Exception {
        record();
        tap("recorderClearView");
        tap("btn_dialog_ok");
        // Confirming the question resets both the finished flag and the sample count.
        assertFalse(rec.finished);
        assertEquals(0, rec.sampleCount);
    }

    @Test // the module panel turns the math channel on; MENU hides the side panel
    public void modulesAndSideMenu() {
        tap("modulesBtn");
        tap("mathBtn");
        ReportDataBinding views = AutomotiveFragment.instance.binding;
        assertEquals(View.VISIBLE, views.mathChannelView.getVisibility());
        tap("btn_hide_menu");
        // Hiding the menu removes the side panel's scroll container from layout (GONE, not
        // INVISIBLE).
        assertEquals(View.GONE, views.scrollContainer.getVisibility());
    }

    @Test // on the graph's own menu (shown on the plot), add and then the vertical cursor place the two measuring cursors on the plot
    public void verticalCursorButtonPlacesTwoCursors() {
        com.mideto.hscope.graph.AutomotiveGraphView graph = AutomotiveFragment.instance.binding.mainGraphView;
        TopMenuController menu = graph.markers;
        assertTrue(menu.enabled);
        // Two passes of add, then vertical cursor: the first pass places one cursor and the second
        // places the other, which gives cursorMode 2.
        for (int i = 0; i < 2; i++) { // each tap places the cursor that is not yet shown
            for (ShapeView b : new ShapeView[] {menu.addButton, menu.vCursorButton}) {
                // The menu buttons are drawn shapes rather than views with ids, so each tap is
                // aimed at the centre of the button's drawn bounds in graph coordinates.
                String said = Taps.tap(act, "xy:graph:" + b.bounds.centerX() + "," + b.bounds.centerY(), 300);
                assertTrue(said, said.contains("reached"));
            }
        }
        assertEquals(2, graph.cursors.cursorMode); // two cursors: the Δt readout is drawn between them
        // Each cursor's centre must lie strictly between leftPad and rightPad, that is, inside the
        // plotted area and not on its margins.
        for (TouchCursor c : graph.cursors.cursors) assertTrue(c.center > graph.leftPad && c.center < graph.rightPad);
    }
}
