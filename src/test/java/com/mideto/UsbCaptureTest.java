/*
 * Runs the app under Robolectric with a fake USB device and checks that acquisition turns bulk
 * bytes into scaled channel samples. Link answers every bulk read with a fixed square-wave
 * pattern. attach installs a UsbManager whose openDevice returns that link, then sets the
 * transport's device. setSize(20) then lets the controller choose a driver from the vendor and
 * product ids. The tests wait for state 7 and enough reads, stop acquisition, and inspect the
 * driver's channels and buffers.
 */
package com.mideto;

import static org.junit.Assert.*;

import android.hardware.usb.*;
import com.mideto.hscope.AppUnderTest;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.ScopeFragment;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** USB acquisition pipeline: bulk bytes from an attached scope become channel samples. */
@RunWith(RobolectricTestRunner.class)
public class UsbCaptureTest {
    /**
     * Created in startApp and destroyed in closeApp, so no activity outlives a test.
     */
    ActivityController<MainActivity> app;

    /** The device end: every 2048-byte chunk is a square wave, codes +64 (pairs 0..511) then -64, in byte 2 of each pair. */
    static class Link extends UsbDeviceConnection {
        /**
         * Volatile because bulk reads happen on the acquisition thread while the test thread polls
         * the count.
         */
        volatile int reads;
        Link(UsbDevice d) { super(d); }
        @Override public boolean claimInterface(UsbInterface i, boolean force) { return true; }
        @Override public boolean releaseInterface(UsbInterface i) { return true; }
        @Override public void close() { }
        /**
         * Every control transfer reports full success by returning the requested length.
         */
        @Override public int controlTransfer(int type, int req, int value, int index, byte[] data, int len, int timeout) { return len; }
        @Override public int bulkTransfer(UsbEndpoint ep, byte[] buf, int len, int timeout) {
            // Even bytes are a 0x55 filler. Odd bytes are 192 in the first 1024 bytes of each
            // 2048-byte chunk and 64 in the rest, which are codes +64 and -64 around 128.
            for (int i = 0; i < len; i++) buf[i] = (byte) (i % 2 == 0 ? 0x55 : i % 2048 < 1024 ? 128 + 64 : 128 - 64);
            reads++;
            return len;
        }
    }

    @Before
    public void startApp() {
        app = AppUnderTest.open();
    }

    /**
     * Running the activity through its whole lifecycle end keeps this test's device and
     * acquisition out of the next test.
     */
    @After
    public void closeApp() { app.pause().stop().destroy(); }

    /** Hands the hub a one-interface bulk device with the given USB ids over the recording link; returns the link. */
    Link attach(ScopeController5 state, int vendor, int product) throws Exception {
        // Reuses UsbDeviceTest.device with a single interface, so the bulk endpoint is on
        // interface 0.
        UsbDevice dev = UsbDeviceTest.device(vendor, product, 1);
        Link link = new Link(dev);
        // Replacing the receiver's UsbManager makes every openDevice call return this link instead
        // of asking the system.
        state.transport.usbReceiver.usbManager = new UsbManager(app.get(), null) {
            @Override public UsbDeviceConnection openDevice(UsbDevice d) { return link; }
        };
        state.transport.device = dev;
        return link;
    }

    @Test
    public void attachedScopeStreamsBulkBytesIntoChannelSamples() throws Exception {
        ScopeController5 state = ScopeFragment.instance.binding.controller.state;
        Link link = attach(state, 1204, 24611);
        state.setSize(20); // attach: driver chosen, state 5; the app then starts acquisition itself
        assertTrue(state.device instanceof ScopeSampler);
        SoundEngine scope = state.device;
        assertTrue("acquisition running", AcquisitionTest.waitFor(() -> state.state == 7));
        // Waits for more reads than 3 * blockSize, so several full frames have passed through the
        // pipeline.
        assertTrue("frames read", AcquisitionTest.waitFor(() -> link.reads > 3 * scope.blockSize));
        state.stopAcquisition();
        // The pause gives the acquisition thread time to finish its last frame before the buffers
        // are read.
        Thread.sleep(300);
        ChannelState ch = scope.channels[0];
        // default band ±64 V, 0.5 V per code: code +64 is 32 V, code -64 is -32 V; byte 1 of each pair is ignored
        assertEquals(0.5, ch.stepSize, 0);
        // 192 minus the 128 offset is code +64, and 64 * 0.5 V = 32 V.
        assertEquals(32.0, ch.peakHigh, 1e-9);
        assertEquals(-32.0, ch.peakLow, 1e-9);
        float[] f = scope.floatBuffers[0]; // frameLength 1024: one sample per byte pair of a 2048-byte chunk (blockSize 1: no decimation)
        assertEquals(1, scope.blockSize);
        // Pairs 0 to 511 come from the first 1024 bytes (+32 V). Pairs 512 to 1023 come from the
        // rest (-32 V).
        for (int k = 0; k < scope.frameLength; k++) assertEquals("sample " + k, k < 512 ? 32f : -32f, f[k], 0f);
    }

    @Test // drivers with their own start-up: the 205 series names its stop-stream task itself; the 6022 streams via the sampler
    public void scopeModelStartsAcquiring() throws Exception {
        startsAcquiring(54434, 22113, ScopeModel.class);
    }

    @Test
    public void highResEngineStartsAcquiring() throws Exception {
        startsAcquiring(1204, 24610, HighResEngine.class);
    }

    /**
     * Shared body for the driver tests: attach, choose the driver and check its class, wait for
     * state 7 and at least one bulk read, then stop.
     */
    void startsAcquiring(int vendor, int product, Class<?> driver) throws Exception {
        ScopeController5 state = ScopeFragment.instance.binding.controller.state;
        Link link = attach(state, vendor, product);
        state.setSize(20);
        assertTrue(driver.isInstance(state.device));
        assertTrue("acquisition running", AcquisitionTest.waitFor(() -> state.state == 7));
        assertTrue("frames read", AcquisitionTest.waitFor(() -> link.reads > 0));
        state.stopAcquisition();
    }
}
