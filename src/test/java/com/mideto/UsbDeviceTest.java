package com.mideto;

import static org.junit.Assert.*;

import android.hardware.usb.*;
import com.mideto.hscope.AppUnderTest;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.ScopeFragment;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** USB firmware loading and the USB acquisition pipeline over a recording connection. */
@RunWith(RobolectricTestRunner.class)
public class UsbDeviceTest {
    ActivityController<MainActivity> app;
    ScopeController5 state;
    Link link;

    /** The device end: records control transfers, answers bulk reads with byte i = (chunk + i / 2). */
    static class Link extends UsbDeviceConnection {
        final List<String> sent = new ArrayList<>();
        int claimed = -1, chunk;
        boolean closed, fail, denied;
        Link(UsbDevice d) { super(d); }
        @Override public boolean claimInterface(UsbInterface i, boolean force) { claimed = i.getId(); return true; }
        @Override public boolean releaseInterface(UsbInterface i) { return true; }
        @Override public void close() { closed = true; }
        @Override public synchronized int controlTransfer(int type, int req, int value, int index, byte[] data, int len, int timeout) {
            sent.add(type + "/" + req + "/" + value + "/" + index + ":" + (data == null ? "" : HexFormat.of().formatHex(data, 0, len)));
            return fail ? -1 : len;
        }
        @Override public int bulkTransfer(UsbEndpoint ep, byte[] buf, int len, int timeout) {
            for (int i = 0; i < len; i++) buf[i] = (byte) (chunk + i / 2);
            chunk++;
            return len;
        }
        synchronized List<String> sent() { return new ArrayList<>(sent); }
    }

    @Before
    public void startApp() {
        app = AppUnderTest.open();
        state = ScopeFragment.instance.binding.controller.state;
    }

    @After
    public void closeApp() { // the single-instance activity would carry this test's device into the next test
        app.pause().stop().destroy();
    }

    /** Plugs in a device with the given interfaces; openDevice gives {@link #link}. */
    void plugIn(int vid, int pid, int interfaces) throws Exception {
        UsbDevice dev = device(vid, pid, interfaces);
        link = new Link(dev);
        state.transport.usbReceiver.usbManager = new UsbManager(app.get(), null) {
            @Override public UsbDeviceConnection openDevice(UsbDevice d) {
                if (link.denied) throw new SecurityException("no permission"); else return link;
            }
        };
        state.transport.device = dev;
    }

    /** A USB device with the given ids (named by its product id) and interfaces, each with one bulk IN endpoint (0x86). */
    static UsbDevice device(int vid, int pid, int interfaces) throws Exception {
        UsbInterface[] ifs = new UsbInterface[interfaces];
        for (int i = 0; i < interfaces; i++) {
            ifs[i] = new UsbInterface(i, 0, "if" + i, 255, 0, 0);
            ifs[i].setEndpoints(new UsbEndpoint[] {new UsbEndpoint(0x86, 2, 512, 0)});
        }
        UsbConfiguration cfg = new UsbConfiguration(1, "cfg", 0x80, 50);
        cfg.setInterfaces(ifs);
        Constructor<?> c = Arrays.stream(UsbDevice.class.getDeclaredConstructors()).filter(k -> k.getParameterCount() == 16).findFirst().get(); // (name, vid, pid, class, ..., configs, serial reader, ...)
        Class<?> serial = c.getParameterTypes()[10];
        Object[] a = {"/dev/bus/usb/001/" + pid, vid, pid, 255, 0, 0, "maker", "scope", "1.0", new UsbConfiguration[] {cfg},
                Proxy.newProxyInstance(serial.getClassLoader(), new Class<?>[] {serial}, (p, m, x) -> null), false, false, false, false, false};
        c.setAccessible(true);
        return (UsbDevice) c.newInstance(a);
    }

    /** Data bytes of the sample-rate command (vendor request 226) sent so far. */
    List<String> rateCodes() {
        return link.sent().stream().filter(t -> t.startsWith("64/226/0/0:")).map(t -> t.substring(11)).toList();
    }

    @Test
    public void loaderDeviceGetsFirmwareUploadInsteadOfDriver() throws Exception {
        plugIn(2341, 14465, 2); // two interfaces: the device still runs its boot loader
        link.denied = true;
        state.setSize(20);
        assertNull(state.device);
        assertEquals("no permission: upload gives up before claiming", -1, link.claimed);
        assertEquals(1, state.state);

        link.denied = false;
        state.setSize(20);
        assertNull("no driver for a loader", state.device);
        assertEquals("the loader's interface 1 is claimed", 1, link.claimed);
        // fw/hscope-mdso-la.fw is not shipped in this tree: nothing is written, the link is closed
        assertEquals(List.of(), link.sent());
        assertTrue(link.closed);
        assertNull(state.transport.connection);
        assertEquals(4, state.state);
    }

    @Test
    public void timebaseChangeGoesToTheDeviceAsControlTransfer() throws Exception {
        plugIn(2341, 14465, 1); // enumerated with firmware: driver ScopeRenderer
        state.setSize(20);
        assertTrue(state.device instanceof ScopeRenderer);
        SoundEngine dev = state.device;
        assertTrue(AcquisitionTest.waitFor(() -> rateCodes().size() == 1));
        assertEquals("default timebase (8 kHz, code 32) sent on attach", List.of("20"), rateCodes());

        state.setTimeBase(8); // 100 kHz, rate code 10
        assertTrue(AcquisitionTest.waitFor(() -> dev.rangeIndex == 8));
        assertEquals(List.of("20", "0a"), rateCodes());

        link.fail = true; // the device refuses 1 MHz: the timebase stays
        state.setTimeBase(11);
        assertTrue(AcquisitionTest.waitFor(() -> rateCodes().size() == 3));
        Thread.sleep(200);
        assertEquals(8, dev.rangeIndex);
    }

    @Test
    public void fourChannelScopeCommandFirstClearsTheTenByteStatus() throws Exception {
        plugIn(1205, 27870, 1); // driver AudioEncoder over UsbDriver, which takes the link as it is
        assertEquals(2, state.transport.connect());
        state.setSize(20);
        assertTrue(state.device instanceof AudioEncoder);
        assertTrue("each command starts with request 179 of ten status bytes",
                AcquisitionTest.waitFor(() -> link.sent().contains("64/179/0/0:00000000000000000000")));
    }

    /** Plugs in a device with bulk endpoints 4 (in) and 6 (out) and opens DeviceProtocol's port on it; gives the bulk writes as "address:hex". */
    List<String> protocolPort() throws Exception {
        plugIn(1204, 4100, 1);
        state.transport.device.getInterface(0).setEndpoints(new UsbEndpoint[] {new UsbEndpoint(0x84, 2, 512, 0), new UsbEndpoint(0x06, 2, 512, 0)});
        List<String> out = new ArrayList<>();
        link = new Link(state.transport.device) {
            @Override public int bulkTransfer(UsbEndpoint ep, byte[] buf, int len, int timeout) {
                out.add(ep.getAddress() + ":" + HexFormat.of().formatHex(buf, 0, len));
                return len;
            }
        };
        assertEquals(2, state.transport.connect());
        UsbBulkTransport.instance = null; // the controller shares one transport per process
        new DeviceController(app.get(), state.transport);
        UsbBulkTransport.instance = null;
        return out;
    }

    @Test
    public void protocolPacketGoesOutOnBulkEndpointSix() throws Exception {
        List<String> out = protocolPort();
        DeviceProtocol.getInstance().sendPacket(new byte[] {1, 2, 3, 4}, 50541313, 4); // a register write
        ByteBuffer expected = ByteBuffer.allocate(28).order(ByteOrder.nativeOrder());
        expected.putInt(1296647027).putInt(1768389242).putInt(1179666241).putInt(1668246893).putInt(50541313).putInt(4).put(new byte[] {1, 2, 3, 4});
        assertEquals(List.of("6:" + HexFormat.of().formatHex(expected.array())), out);
    }

    @Test
    public void startCommandCarriesItsWordAsPayload() throws Exception {
        List<String> out = protocolPort();
        DeviceProtocol.getInstance().sendCommandA(201); // first word of the start sequence
        String word = HexFormat.of().formatHex(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(201).array());
        assertEquals(1, out.size());
        assertEquals("24-byte header and the 4-byte word", 2 + 56, out.get(0).length());
        assertTrue(out.get(0), out.get(0).endsWith(word));
    }

    @Test
    public void interleavedBulkReadKeepsFirstSamplePairOfEachGroup() throws Exception {
        plugIn(2341, 14465, 1);
        byte[] dst = new byte[2048];
        state.readInterleaved(dst, 0, 4); // 4 chunks of 2048 bytes, one pair kept in 4
        assertEquals(0, link.claimed);
        for (int t = 0; t < 2048; t += 2) {
            int src = t * 4; // byte offset in the 8192 bytes read
            int expected = (src / 2048 + (src % 2048) / 2) & 0xFF;
            assertEquals("pair " + t / 2, (byte) expected, dst[t]);
            assertEquals((byte) expected, dst[t + 1]);
        }
    }

    @Test
    public void ringBufferWrapsAndRefusesWhenFull() { // UsbSampler's queue
        RingBuffer q = new RingBuffer(3, 4);
        for (int i = 0; i < 3; i++, q.markReady()) q.acquireFree()[0] = (byte) i;
        assertNull("all three in use: producer must not overwrite", q.acquireFree());
        assertEquals(0, q.acquireReady()[0]);
        q.release();
        byte[] reused = q.acquireFree(); // the freed slot 0 comes back after the wrap
        assertNotNull(reused);
        reused[0] = 3;
        q.markReady();
        for (int i = 1; i <= 3; i++, q.release()) assertEquals("FIFO order across the wrap", i, q.acquireReady()[0]);
        assertNull(q.acquireReady());
    }
}
