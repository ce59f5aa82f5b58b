/*
 * Exercises the scope screen's controls on an 800x480 landscape layout, through the fragment's
 * ModuleMenuListener and its MainScreenBinding. Controls are driven in two ways. click calls a
 * view's performClick and then idles the looper. tap goes through Taps by name and must report
 * that it reached the view. Results are read from the listener's session state, TriggerController,
 * the activity's buffer manager and view visibility. Licence-gated modules are checked to be
 * refused without opening anything.
 */
package com.mideto.hscope;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import com.mideto.ChartAxes;
import com.mideto.GraphLayer;
import com.mideto.HorizontalCursorOverlay;
import com.mideto.MainScreenBinding;
import com.mideto.OscilloscopeSimulator;
import com.mideto.OscilloscopeView;
import com.mideto.ProtocolEntry;
import com.mideto.ShapeView;
import com.mideto.AdcChannel;
import com.mideto.TopMenuController;
import com.mideto.TriggerController;
import com.mideto.hscope.graph.ScopeGraphView;
import com.mideto.hscope.tools.Taps;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Scope screen controls, clicked or tapped on the inflated screen. */
@RunWith(RobolectricTestRunner.class)
public class ScopeScreenTest {
    private MainActivity act;
    private ModuleMenuListener menu;
    private MainScreenBinding views;

    @Before
    public void start() {
        RuntimeEnvironment.setQualifiers("w800dp-h480dp-land-mdpi"); // the screen the app is laid out for
        act = AppUnderTest.open().get();
        // The listener and its views come from the fragment that AppUnderTest opened, so they must
        // be read after open() returns.
        menu = ScopeFragment.instance.binding.controller;
        views = menu.views;
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); }

    /**
     * performClick bypasses touch hit-testing, so a view that is covered or off screen still
     * responds; tap is the path that tests reachability.
     */
    private void click(int id) {
        act.findViewById(id).performClick();
        idle();
    }

    private void tap(String name) {
        String result = Taps.tap(act, name, 2000);
        assertTrue(result, result.contains("reached"));
    }

    @Test // the timebase spinner sets the device range; an index past the table is ignored
    public void timebaseSpinnerSetsDeviceRange() {
        click(R.id.demoBtn);
        MaterialSpinner rate = act.findViewById(R.id.rateSpinner2);
        // The popup's list exists only after this click opens the spinner.
        rate.performClick();
        ((ListView) rate.popup.getContentView()).performItemClick(null, 2, 2);
        // Picking item 2 of the list sets the device's rangeIndex to 2.
        assertEquals(2, menu.state.device.rangeIndex);
        // length is one past the last valid index; for example, 10 levels give index 10. Selecting
        // that index through the listener must leave rangeIndex at 2.
        int past = menu.state.getVoltageLevels().length;
        rate.onItemSelectedListener.onItemSelected(rate, past, past, null);
        assertEquals(2, menu.state.device.rangeIndex);
    }

    @Test // Run/Stop stops the running source and starts it again (through the native event feed and the hub)
    public void runButtonStopsAndRestartsAcquisition() {
        tap("demoBtn");
        assertTrue(act.deviceHandle.isStopping()); // state 7: reading, so a tap stops
        tap("runButton");
        assertFalse(act.deviceHandle.isStopping());
        // The stop shows in the PWM duty text, which then ends with "Ready".
        assertTrue(views.textPwmDuty.getText().toString().endsWith("Ready"));
        tap("runButton");
        assertTrue(act.deviceHandle.isStopping());
    }

    @Test // at 800x480 taps start the demo, pick Math in the module panel, hide and show the side column
    public void tapsStartDemoPickModuleAndToggleSideColumn() {
        tap("demoBtn");
        assertTrue(menu.state.device instanceof OscilloscopeSimulator);
        tap("modulesBtn");
        tap("mathBtn");
        assertEquals(View.VISIBLE, views.mathChannelView.getVisibility());
        // Picking a module closes the module panel.
        assertEquals(View.GONE, views.frameContent.getVisibility());
        tap("btn_hide_menu");
        assertEquals(View.GONE, views.scrollView.getVisibility());
        tap("btn_hide_menu"); // still reachable beside the widened graph
        assertEquals(View.VISIBLE, views.scrollView.getVisibility());
    }

    @Test // the slope icon shows the current slope; a tap on it moves the trigger to the other slope
    public void slopeIconSwitchesSlope() {
        click(R.id.demoBtn);
        // flags is 0 before the tap, and the rising-slope icon is shown while flags is 0; the tap
        // moves flags to 1.
        assertEquals(0, TriggerController.instance.flags);
        assertTrue(act.findViewById(R.id.slopeRisingBtn).isShown());
        click(R.id.slopeRisingBtn);
        assertEquals(1, TriggerController.instance.flags);
    }

    @Test // xyBtn builds the XY overlay once and toggles it on and off
    public void xyButtonTogglesXyView() {
        click(R.id.xyBtn);
        assertTrue(ChartAxes.isRunning());
        // The XY overlay is added as the last child of layoutMath.
        assertTrue(views.layoutMath.getChildAt(views.layoutMath.getChildCount() - 1) instanceof OscilloscopeView);
        assertEquals(View.GONE, views.frameContent.getVisibility());
        int children = views.layoutMath.getChildCount();
        click(R.id.xyBtn);
        assertFalse(ChartAxes.isRunning());
        // The child count stays the same across the second click, so turning XY off hides the
        // overlay without removing it, and turning it on again adds no new child.
        assertEquals(children, views.layoutMath.getChildCount());
    }

    @Test // digitalBtn shows the logic view; a UART decoder is refused without the digital module
    public void digitalButtonShowsLogicViewButDecoderIsRefused() {
        click(R.id.digitalBtn);
        assertEquals(View.VISIBLE, views.channelDigitalView.getVisibility());
        // Showing the logic view also sets the buffer manager running.
        assertTrue(act.bufferManager.running);
        act.bufferManager.setDecoder(0, new ProtocolEntry("UART", ""));
        idle();
        assertEquals(act.getString(R.string.need_purchase_digital_module), ShadowToast.getTextOfLatestToast());
        // No active channel may be both labelled UART and enabled, so the refused decoder left no
        // channel switched on.
        for (AdcChannel c : act.bufferManager.activeChannels)
            assertFalse("UART".equals(c.label) && c.enabled);
    }

    @Test // the module panel enables PWM only when setting 20 == 1; pwmBtn needs a connected device
    public void modulePanelAndPwmGate() {
        click(R.id.modulesBtn);
        assertEquals(View.VISIBLE, views.frameContent.getVisibility());
        assertTrue(views.imageChannel2Icon.isEnabled());
        assertFalse("no device: no PWM", views.imagePwmIcon.isEnabled());
        assertFalse("single source: no action module", views.imageAction.isEnabled());
        click(R.id.demoBtn);
        // Setting 20 is set to 1.0 on the device, which is the condition the panel checks before
        // enabling PWM.
        menu.state.device.setParam(1.0, 20);
        // The panel is opened again so that it reads the new setting.
        click(R.id.modulesBtn);
        assertTrue(views.imagePwmIcon.isEnabled());
        click(R.id.pwmBtn);
        assertEquals(View.VISIBLE, views.pwmView.getVisibility());
        // Opening PWM sets setting 21 to 1.0.
        assertEquals(1.0, menu.state.device.getSetting(21), 0);
    }

    @Test // the leak detector is licence-gated; refused here, no dialog and the panel stays
    public void leakDetectorIsRefused() {
        click(R.id.modulesBtn);
        click(R.id.leakBtn);
        // A null result means no dialog at all was shown during this test; the refusal opened
        // none.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, views.frameContent.getVisibility());
    }

    @Test // with the demo, taps on the graph's own menu: add shows the cursor buttons; hCursor adds a horizontal cursor on the plot
    public void cursorButtonsAddOverlays() {
        tap("demoBtn"); // a running source gives the plot its value range
        ScopeGraphView graph = views.scopeGraphView;
        TopMenuController top = graph.markers;
        for (ShapeView b : new ShapeView[] {top.addButton, top.hCursorButton}) { // at the centre of each, through the window
            // Each tap goes to the graph at the centre of the button's bounds. The order matters,
            // since add is what reveals the hCursor button.
            String said = Taps.tap(act, "xy:graph:" + b.bounds.centerX() + "," + b.bounds.centerY(), 300);
            assertTrue(said, said.contains("reached"));
        }
        HorizontalCursorOverlay cursor = null;
        // When several horizontal cursors are present, the last one in overlays is the one kept.
        for (GraphLayer l : graph.overlays) if (l instanceof HorizontalCursorOverlay) cursor = (HorizontalCursorOverlay) l;
        assertNotNull(cursor);
        assertTrue(graph.bounds.contains(cursor.alarmButton.bounds));
        // The new cursor lies strictly between the plot's top and bottom paddings, and its alarm
        // button lies inside the graph's bounds.
        assertTrue(cursor.cursorPixel > graph.topPad && cursor.cursorPixel < graph.bottomPad);
        // Once the cursor has been added, the hCursor button is hidden.
        assertFalse(top.hCursorButton.visible);
    }
}
