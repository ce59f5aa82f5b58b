package com.mideto.hscope;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import com.mideto.ChartAxes;
import com.mideto.GraphLayer;
import com.mideto.HorizontalCursorOverlay;
import com.mideto.MainScreenBinding;
import com.mideto.OscilloscopeView;
import com.mideto.ProtocolEntry;
import com.mideto.AdcChannel;
import com.mideto.TopMenuController;
import com.mideto.hscope.ui.materialspinner.MaterialSpinner;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Scope screen controls: J9, J15, J16, J17, J19, J20, J33. */
@RunWith(RobolectricTestRunner.class)
public class ScopeScreenTest {
    private MainActivity act;
    private ModuleMenuListener menu;
    private MainScreenBinding views;

    @Before
    public void start() {
        act = AppUnderTest.open().get();
        menu = ScopeFragment.instance.binding.controller;
        views = menu.views;
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); }

    private void click(int id) {
        View v = new View(act);
        v.setId(id);
        menu.handleClick(v);
        idle();
    }

    @Test // J9: the timebase spinner sets the device range; an index past the table is ignored
    public void timebaseSpinnerSetsDeviceRange() {
        click(R.id.demoBtn);
        MaterialSpinner rate = new MaterialSpinner(act);
        rate.setId(R.id.rateSpinner2);
        menu.handleSpinnerSelection(2, rate);
        assertEquals(2, menu.state.device.rangeIndex);
        menu.handleSpinnerSelection(menu.state.getVoltageLevels().length, rate);
        assertEquals(2, menu.state.device.rangeIndex);
    }

    @Test // J15: xyBtn builds the XY overlay once and toggles it on and off
    public void xyButtonTogglesXyView() {
        click(R.id.xyBtn);
        assertTrue(ChartAxes.isRunning());
        assertTrue(views.layoutMath.getChildAt(views.layoutMath.getChildCount() - 1) instanceof OscilloscopeView);
        assertEquals(View.GONE, views.frameContent.getVisibility());
        int children = views.layoutMath.getChildCount();
        click(R.id.xyBtn);
        assertFalse(ChartAxes.isRunning());
        assertEquals(children, views.layoutMath.getChildCount());
    }

    @Test // J16: digitalBtn shows the logic view; a UART decoder is refused without the digital module
    public void digitalButtonShowsLogicViewButDecoderIsRefused() {
        click(R.id.digitalBtn);
        assertEquals(View.VISIBLE, views.channelDigitalView.getVisibility());
        assertTrue(act.bufferManager.running);
        act.bufferManager.setDecoder(0, new ProtocolEntry("UART", ""));
        idle();
        assertEquals(act.getString(R.string.need_purchase_digital_module), ShadowToast.getTextOfLatestToast());
        for (AdcChannel c : act.bufferManager.activeChannels)
            assertFalse("UART".equals(c.label) && c.enabled);
    }

    @Test // J17/J20: the module panel enables PWM only when setting 20 == 1; pwmBtn needs a connected device
    public void modulePanelAndPwmGate() {
        click(R.id.modulesBtn);
        assertEquals(View.VISIBLE, views.frameContent.getVisibility());
        assertTrue(views.imageChannel2Icon.isEnabled());
        assertFalse("no device: no PWM", views.imagePwmIcon.isEnabled());
        assertFalse("single source: no action module", views.imageAction.isEnabled());
        click(R.id.demoBtn);
        menu.state.device.setParam(1.0, 20);
        click(R.id.modulesBtn);
        assertTrue(views.imagePwmIcon.isEnabled());
        click(R.id.pwmBtn);
        assertEquals(View.VISIBLE, views.pwmView.getVisibility());
        assertEquals(1.0, menu.state.device.getSetting(21), 0);
    }

    @Test // J20: btn_hide_menu toggles the side panel through 1806
    public void hideMenuButtonTogglesSidePanel() {
        boolean panel = ScopeFragment.instance.panelVisible;
        click(R.id.btn_hide_menu);
        assertEquals(!panel, ScopeFragment.instance.panelVisible);
        click(R.id.btn_hide_menu);
        assertEquals(panel, ScopeFragment.instance.panelVisible);
    }

    @Test // J19: the leak detector is licence-gated; refused here, no dialog and the panel stays
    public void leakDetectorIsRefused() {
        click(R.id.modulesBtn);
        click(R.id.leakBtn);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, views.frameContent.getVisibility());
    }

    @Test // J33: the add button shows the cursor buttons; hCursor adds a horizontal cursor overlay
    public void cursorButtonsAddOverlays() {
        TopMenuController top = views.scopeGraphView.markers;
        assertTrue(top.onTouch(top.addButton.bounds.centerX(), top.addButton.bounds.centerY()));
        assertTrue(top.hCursorButton.visible);
        top.onTouch(top.hCursorButton.bounds.centerX(), top.hCursorButton.bounds.centerY());
        boolean found = false;
        for (GraphLayer l : views.scopeGraphView.overlays) found |= l instanceof HorizontalCursorOverlay;
        assertTrue(found);
        assertFalse(top.hCursorButton.visible);
    }
}
