/*
 * Builds logic-level waveforms in memory, feeds them to the UART, CAN and LIN decoders and checks
 * the decoded fields; a last test checks that attaching decoders fails without the digital module
 * purchase. Bits are assembled as lists of 0/1 levels, and lane expands each bit to W byte
 * samples, so every decoder is scaled to ten samples per bit. CAN frames are built as the bus
 * carries them: the CRC-15 is computed over the unstuffed bits, then stuffed inserts a complement
 * bit after five equal levels and wraps the frame in idle and ACK fields.
 */
package com.mideto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.mideto.hscope.MainActivity;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Protocol decoders on logic lane 0 (10 samples per bit) and the licence gate. */
@RunWith(RobolectricTestRunner.class)
public class DecoderTest {

    @Before
    public void keepTestJvmAlive() {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace()); // the app's CrashHandler would end the test JVM
    }

    /**
     * Samples per bit; every setScale value below is chosen so that the baud rate or bit time
     * gives exactly this many.
     */
    private static final int W = 10;

    /**
     * One byte per sample, holding 0 or 1; for example, [1, 0] gives ten 1 bytes, then ten 0
     * bytes. Absolute puts leave the position at 0, so the decoder reads from the start.
     */
    private static ByteBuffer lane(List<Integer> bits) {
        ByteBuffer b = ByteBuffer.allocate(bits.size() * W);
        for (int i = 0; i < bits.size() * W; i++) b.put(i, (byte) (int) bits.get(i / W));
        return b;
    }

    /**
     * Appends n bits of the given level; used for idle time, breaks and fill.
     */
    private static void add(List<Integer> l, int level, int n) {
        for (int i = 0; i < n; i++) l.add(level);
    }

    /** One 8N1 character, LSB first. */
    private static void uart(List<Integer> l, int v) {
        // Start bit low, eight data bits least significant first, stop bit high: 0x41 gives
        // 0,1,0,0,0,0,0,1,0,1.
        l.add(0);
        for (int i = 0; i < 8; i++) l.add((v >> i) & 1);
        l.add(1);
    }

    @Test
    public void uartDecodesOneCharacterFrom8N1() {
        List<Integer> l = new ArrayList<>();
        // Two idle-high bits put the start bit's falling edge at sample 20, where decoding is
        // asked to begin.
        add(l, 1, 2);
        uart(l, 0x41);
        add(l, 1, 3);
        UartDecoder d = new UartDecoder(0);
        d.setScale(96000); // 9600 baud -> 10 samples per bit
        d.renderRegion(0, 0, lane(l));
        // The character is 10 bits, or 100 samples, from sample 20, so decoding resumes at 120.
        assertEquals(120, d.decodeFrame(20)); // resumes after a good (high) stop bit
        // The byte 0x41 appears twice: as hex text on a marker and as the character A in the
        // events.
        assertEquals("41", d.markers.get(1).label);
        assertEquals("A", d.events.get(0).label);
    }

    /** CAN 2.0A data frame: SOF, ID, RTR, IDE, r0, DLC, data, then CRC-15 (sent with bit stuffing). */
    private static ByteBuffer canFrame(int id, int data, int crcOfData) {
        List<Integer> f = new ArrayList<>();
        // Two passes over the same fields. Pass 0 lays out crcOfData as the data byte and computes
        // that frame's CRC; pass 1 rebuilds the frame with the real data and appends that CRC.
        // When crcOfData differs from data, the CRC therefore does not match the content.
        for (int pass = 0; pass < 2; pass++) {
            int d = pass == 0 ? crcOfData : data;
            f.clear();
            f.add(0);
            for (int i = 10; i >= 0; i--) f.add((id >> i) & 1);
            // RTR, IDE and r0 all dominant (0), which makes a standard data frame.
            add(f, 0, 3);
            // DLC of 1, written as four bits with the most significant first: 0,0,0,1.
            for (int i = 3; i >= 0; i--) f.add((1 >> i) & 1);
            for (int i = 7; i >= 0; i--) f.add((d >> i) & 1);
            if (pass == 0) crcOfData = crc15(f);
        }
        for (int i = 14; i >= 0; i--) f.add((crcOfData >> i) & 1);
        return lane(stuffed(f));
    }

    /** The frame's bits between idle, a stuff bit after five equal ones, then the CRC delimiter and ACK slots. */
    private static List<Integer> stuffed(List<Integer> f) {
        List<Integer> l = new ArrayList<>();
        // Eleven recessive idle bits come before SOF, which is why every test starts decoding at
        // sample 11 * W.
        add(l, 1, 11);
        int run = 0, last = -1;
        for (int b : f) {
            l.add(b);
            // run counts equal levels in a row. On the fifth, the opposite level is inserted and
            // counts as a new run of one, so a stuff bit can begin the next stuffed run, as CAN
            // requires.
            run = b == last ? run + 1 : 1;
            last = b;
            if (run == 5) { l.add(1 - b); last = 1 - b; run = 1; }
        }
        // These fields are appended after stuffing, since CAN stuffs only up to the end of the CRC
        // sequence; the ACK slot is dominant (0).
        l.add(1); l.add(0); l.add(1); // CRC delimiter, ACK, ACK delimiter
        add(l, 1, 17);
        return l;
    }

    private static int crc15(List<Integer> bits) {
        // A bitwise CRC-15 with the CAN polynomial 0x4599, starting from 0. Each incoming bit is
        // XORed with the register's bit 14; the register shifts left, is masked to 15 bits, and
        // takes the polynomial when that XOR was 1.
        int crc = 0;
        for (int b : bits) {
            int next = b ^ ((crc >> 14) & 1);
            crc = (crc << 1) & 0x7FFF;
            if (next == 1) crc ^= 0x4599;
        }
        return crc;
    }

    @Test
    public void canFrameIsDestuffedAndItsCrc15Checked() {
        CanDecoder d = new CanDecoder(0, 0);
        d.setScale(1.0E7);
        // bitWidth is set to W alongside the scale, so the decoder samples ten per bit.
        d.bitWidth = W;
        AcquisitionFrame f = new AcquisitionFrame();
        d.data = canFrame(0x07F, 0xA5, 0xA5); // ID 0x07F has seven 1s in a row: one stuff bit
        // Decoding starts at the SOF sample, right after the 11 idle bits.
        d.decodeFrame(11 * W, f);
        assertEquals(0x07F, f.statusWord);
        assertEquals(1, f.payloadLength);
        assertEquals((byte) 0xA5, f.payload[0]);
        assertTrue(f.isCodeMatched());
        // isSigned is false on the frame whose CRC matches and true on the next one, whose CRC
        // does not.
        assertFalse(f.isSigned);

        d.data = canFrame(0x07F, 0xA5, 0xA4); // CRC of another payload
        d.decodeFrame(11 * W, f);
        assertFalse(f.isCodeMatched());
        assertTrue(f.isSigned);
    }

    @Test // a CAN 2.0B data frame probed with idle low (CAN_L): every field is read complemented, the RTR too
    public void invertedExtendedCanFrameKeepsItsData() {
        List<Integer> f = new ArrayList<>();
        f.add(0); // SOF
        for (int i = 10; i >= 0; i--) f.add((0x123 >> i) & 1);
        // SRR and IDE recessive mark an extended 29-bit identifier: 11 base bits, then 18
        // extension bits.
        f.add(1); f.add(1); // SRR, IDE
        for (int i = 17; i >= 0; i--) f.add((0x2345 >> i) & 1);
        add(f, 0, 3); // RTR (data frame), r1, r0
        for (int i = 3; i >= 0; i--) f.add((1 >> i) & 1); // DLC 1
        for (int i = 7; i >= 0; i--) f.add((0xA5 >> i) & 1);
        int crc = crc15(f);
        for (int i = 14; i >= 0; i--) f.add((crc >> i) & 1);
        List<Integer> l = stuffed(f);
        // The levels are inverted after stuffing, so stuff bits are inverted too, as they would be
        // on a complemented line.
        l.replaceAll(b -> 1 - b); // the same frame with inverted levels
        CanDecoder d = new CanDecoder(0, 0);
        d.setScale(1.0E7);
        d.bitWidth = W;
        AcquisitionFrame frame = new AcquisitionFrame();
        d.data = lane(l);
        d.decodeFrame(11 * W, frame);
        // The 29-bit ID places the base ID above the 18-bit extension: (0x123 << 18) | 0x2345.
        assertEquals((0x123 << 18) | 0x2345, frame.statusWord);
        assertFalse("a data frame, not a remote request", frame.isFinal);
        assertEquals(1, frame.payloadLength);
        assertEquals((byte) 0xA5, frame.payload[0]);
    }

    @Test
    public void linFrameDecodesIdDataAndClassicChecksum() {
        List<Integer> l = new ArrayList<>();
        add(l, 1, 5);
        // Thirteen low bits are longer than any character's low run (at most 9, a start bit plus
        // eight zero bits), so they can only be a break.
        add(l, 0, 13); // break
        l.add(1);      // delimiter
        uart(l, 0x55); // sync
        // 0x50 is ID 0x10 with bit 6 (P0) set and bit 7 (P1) clear.
        uart(l, 0x50); // PID: ID 0x10 with parity bits P0=1, P1=0
        uart(l, 0x12);
        uart(l, 0x34);
        // 0x12 + 0x34 = 0x46, and its 8-bit complement is 0xB9.
        uart(l, 0xB9); // classic checksum: ~(0x12 + 0x34)
        add(l, 1, 15);
        add(l, 0, 13); // next break ends the response
        add(l, 1, 3);
        LinDecoder d = new LinDecoder(0);
        d.setScale(200000); // 20000 baud -> 10 samples per bit
        d.data = lane(l);
        // Scans from sample 1 to the end of the lane and must report a complete frame, left in
        // currentFrame.
        assertTrue(d.decodeFrame(1, l.size() * W));
        Packet p = d.currentFrame;
        assertEquals(0x10, p.command);
        assertEquals(2, p.length);
        assertEquals(0x12, p.data[0]);
        assertEquals(0x34, p.data[1]);
        assertEquals(0xB9, p.crc);
        assertFalse(p.failed);
    }

    @Test
    public void decodersAreRefusedWithoutTheDigitalModuleLicence() {
        // The static instance is cleared so getInstance returns the activity built here and not
        // one from an earlier test.
        MainActivity.instance = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        DigitalChannels dc = MainActivity.getInstance().bufferManager;
        // Both module 1 and module 5 are refused on channel 0, and no ADC settings are left on it
        // afterwards.
        assertFalse(dc.channelIo.attachModule(dc.activeChannels[0], 1, false)); // UART
        assertFalse(dc.channelIo.attachModule(dc.activeChannels[0], 5, false)); // LIN (above 2)
        assertNull(dc.activeChannels[0].adcSettings);
        // The refusal toast is posted, so the looper runs before the toast text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Need purchase digital module", ShadowToast.getTextOfLatestToast());
    }
}
