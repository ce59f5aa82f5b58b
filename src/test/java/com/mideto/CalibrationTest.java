package com.mideto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.AppUnderTest;
import com.mideto.hscope.R;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Calibration from the Settings calibration page, run by the RangeTable sequencer on the demo scope. */
@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {
    MainActivity act;
    ScopeController5 scope;
    SettingsClickHandler calib;

    @Before
    public void startDemoAndOpenCalibrationPage() {
        act = AppUnderTest.open().get();
        act.findViewById(R.id.demoBtn).performClick();
        idle();
        scope = act.deviceHandle;
        SettingsFragment.open(3);
        idle();
        calib = SettingsFragment.instance.controller;
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); }

    /** The simulator's frames arrive on its own thread; the sequencer steps on each frame (code 9). */
    static boolean waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 150 && !cond.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        return cond.getAsBoolean();
    }

    @Test // zero calibration of CH1 visits every range, keeps each zero level and saves it under the device's key
    public void zeroCalibrationStoresLevelOfEveryRangePerDevice() throws Exception {
        calib.handleClick(calib.views.button1);
        calib.handleClick(calib.views.button2); // a second start while one is pending is ignored
        assertEquals(0, scope.sequencer.channelMode);
        assertTrue(waitFor(() -> scope.sequencer.pendingAction == 0));
        idle();

        ChannelState ch = scope.getChannel(0);
        String[] lines = scope.sequencer.label.split("\n");
        assertEquals(ch.ranges.length, lines.length);
        for (String line : lines) assertTrue(line, line.startsWith("CH1 ") && line.contains("zero lvl"));
        SettingsStore store = ch.store;
        for (int r = 0; r < ch.ranges.length; r++) { // demo CH1: zero-mean sine of 40 mVpp
            assertEquals(0.0, store.primaryValues[0][r], 1e-4);
            assertEquals(0.02, store.secondaryOffsets[0][r], 1e-3);
            assertEquals(-0.02, store.tertiaryOffsets[0][r], 1e-3);
        }
        assertEquals(0.0, store.primaryValues[1][0], 0); // other channels untouched
        assertEquals(scope.device.deviceId + scope.device.modelCode, store.key);
        String saved = PreferenceManager.getDefaultSharedPreferences(act).getString(store.key, "");
        assertTrue(saved.contains(Double.toString(store.secondaryOffsets[0][ch.ranges.length - 1])));
        SettingsStore reread = new OscilloscopeSimulator(scope).settings; // the same device connected again
        assertArrayEquals(store.secondaryOffsets[0], reread.secondaryOffsets[0], 0);
        assertEquals(scope.sequencer.label, calib.views.label.getText().toString());
    }

    @Test // gain calibration runs against the chosen reference level; the demo applies none, so every multiplier is flagged
    public void gainCalibrationUsesTheChosenLevel() throws Exception {
        assertEquals("5V DC", calib.views.spinner3.getAdapter().getItem(8));
        calib.views.spinner3.setSelectedIndex(8);
        calib.handleClick(calib.views.button2);
        assertEquals(5.0, scope.sequencer.threshold, 0);
        assertEquals(1, scope.sequencer.channelMode);
        assertTrue(waitFor(() -> scope.sequencer.pendingAction == 0));
        idle();
        String[] lines = scope.sequencer.label.split("\n");
        assertEquals(2, lines.length); // from the first range above 5 V (8 V) upwards
        assertTrue(lines[0], lines[0].startsWith("CH1 8.0V multiplier"));
        for (String line : lines) assertTrue(line, line.endsWith("-> WARN!"));
        assertEquals(scope.sequencer.label, calib.views.label.getText().toString());
    }

    @Test // the USB scope's stored calibration: gains off unity beyond the tolerance and scale factors outside 0.9..1.1 are each reset
    public void storedCalibrationOutOfToleranceIsReset() {
        CalibrationData2 stored = new CalibrationData2();
        stored.data.gains[1] = 1.5f;
        stored.data.scales[2][0] = 1.5f;
        stored.calibrate();
        assertEquals(1.0f, stored.data.gains[1], 0);
        assertEquals(1.0f, stored.data.scales[2][0], 0);
    }
}
