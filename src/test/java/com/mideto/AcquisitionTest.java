/*
 * Robolectric tests that start the app, press its source buttons and check which acquisition
 * source the shared ScopeController5 then holds, and which toast explains a refusal. startApp
 * takes the controller from the running ScopeFragment before each test. The click, idle and
 * waitFor helpers pump the main looper, so work posted by clicks or by source threads runs before
 * the assertions. One test drives WaveformGenerator directly, without the app.
 */
package com.mideto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import com.mideto.hscope.AppUnderTest;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.ModuleMenuListener;
import com.mideto.hscope.R;
import com.mideto.hscope.ScopeFragment;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** Acquisition sources, started from the running app. */
@RunWith(RobolectricTestRunner.class)
public class AcquisitionTest {
    MainActivity activity;
    ModuleMenuListener menu;
    ScopeController5 state;

    @Before
    public void startApp() {
        activity = AppUnderTest.open().get();
        idle();
        menu = ScopeFragment.instance.binding.controller;
        state = menu.state;
    }

    /**
     * Runs the main-looper tasks that fall due within two seconds of virtual time, so delayed
     * posts from a click have taken effect.
     */
    void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Polls up to 150 times at 100 ms intervals, about 15 seconds of real time. It idles the
     * looper on each round because sources deliver data from their own threads. It returns the
     * condition's final value for the caller to assert.
     */
    static boolean waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 150 && !cond.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return cond.getAsBoolean();
    }

    static UsbDevice usb(int vid, int pid) throws Exception {
        return UsbDeviceTest.device(vid, pid, 1);
    }

    @Test
    public void demoButtonConnectsSimulatorThatFillsChannels() throws Exception {
        click(R.id.demoBtn);
        assertTrue(state.device instanceof OscilloscopeSimulator);
        SoundEngine sim = state.device;
        // Waits until channel 1 has a spread between its minimum and maximum samples, which only
        // the simulator's running thread can produce.
        assertTrue(waitFor(() -> sim.channels[1].maxSample > sim.channels[1].minSample));
    }

    @Test // the demo generator's square type is high for half of each period: 1000 Hz at 100 kHz is 100 samples a period
    public void demoSquareWaveIsHighHalfOfEachPeriod() {
        WaveformGenerator g = new WaveformGenerator();
        g.sampleRate = 100000;
        g.limits[0] = 10;
        g.setChannel(0, 1000.0, 2.0, 1, 0);
        int high = 0;
        for (float v : g.generateSamples(0, 1000)) if (v > 0) high++;
        // 100 samples per period over 1000 samples gives 10 periods and about 500 positive
        // samples; the tolerance of 10 absorbs edge samples.
        assertEquals(500, high, 10);
    }

    @Test
    public void usbPollingAsksPermissionOnlyForKnownDevices() throws Exception {
        UsbManager um = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        shadowOf(um).addOrUpdateUsbDevice(usb(0x1234, 0x5678), false); // not in DeviceRegistry
        UsbScopeDevice t = state.transport;
        t.startPolling();
        // Gives the polling loop time to see the unregistered device; polling must still be
        // running afterwards.
        Thread.sleep(1200);
        assertTrue("unknown device keeps polling", t.running);
        UsbDevice osc = usb(0x8312, 0x8312); // OSC802
        shadowOf(um).addOrUpdateUsbDevice(osc, false);
        assertTrue("known device: polling stops for the permission request", waitFor(() -> !t.running));
        // The transport must not have taken this device object as its own while the permission
        // request is pending.
        assertNotSame(osc, t.device);
    }

    @Test
    public void usbDriverIsPickedByVendorId() throws Exception {
        state.transport.device = usb(1923, 22309);
        // Each setSize call is followed by a check of state.device against the transport device
        // set just before it.
        state.setSize(20);
        assertTrue(state.device instanceof OscilloscopeController);
        state.transport.device = usb(0x1234, 1);
        state.setSize(20);
        assertNull("unknown vendor gets no driver", state.device);
    }

    @Test
    public void microphoneAndAudioOutputAreRefusedWithoutAudioModule() {
        click(R.id.micBtn);
        assertFalse(state.device instanceof AudioRecorder);
        assertEquals(activity.getString(R.string.need_purchase_audio_module), ShadowToast.getTextOfLatestToast());
        click(R.id.audioOutBtn);
        assertFalse(menu.controller.audioPlayer.running);
        assertEquals(activity.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accelerometerGivesThreeChannelsInG() throws Exception {
        click(R.id.accBtn);
        // No sensor is registered in the shadow SensorManager yet, so the first click reports a
        // missing accelerometer.
        assertEquals(activity.getString(R.string.acc_not_present), ShadowToast.getTextOfLatestToast());
        assertFalse(state.device instanceof AccelerometerDevice);

        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(acc).setMinDelay(5000);
        // 19.6133 is 2 × 9.80665, a range of two standard gravities.
        shadowOf(acc).setMaximumRange(19.6133f);
        ShadowSensorManager ssm = shadowOf(sm);
        ssm.addSensor(acc); // the phone has an accelerometer
        click(R.id.accBtn);
        assertTrue(state.device instanceof AccelerometerDevice);
        AccelerometerDevice dev = (AccelerometerDevice) state.device;
        assertEquals(3, dev.channels.length);
        ssm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] {0f, 0f, 9.80665f}).build());
        // 9.80665 m/s² is one standard gravity, so the z sample must read 1.0 g.
        assertEquals(1.0f, dev.zSamples[0], 1e-5);
    }

    @Test
    public void triggerModeButtonCyclesAutoNormalAndBackWithoutLicence() {
        TriggerController tc = TriggerController.instance;
        assertEquals(0, tc.mode);
        click(R.id.triggerMode1);
        // triggerMode1 moves the mode from 0 to 1 without any licence check.
        assertEquals(1, tc.mode);
        click(R.id.triggerMode2); // mode 2 (single) needs the native flag: refused -> 0
        assertEquals(0, tc.mode);
    }
}
