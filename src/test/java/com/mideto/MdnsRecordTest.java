/*
 * Checks two parsers of DNS wire data. DnsWireBuffer reads length-prefixed labels and follows
 * compression pointers, and SrvRecord takes weight, port and target out of SRV rdata. Each test
 * builds the raw bytes by hand and asserts the decoded values.
 */
package com.mideto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.net.InetAddress;
import org.junit.Test;

/** Names and SRV records of the mDNS answers that network scopes send. */
public class MdnsRecordTest {

    @Test
    public void namesFollowCompressionPointersAndResumeAfterThem() {
        // "scope.local" at 0, then "_osc" + pointer to offset 6 ("local"), then a short
        byte[] d = {5, 's', 'c', 'o', 'p', 'e', 5, 'l', 'o', 'c', 'a', 'l', 0,
                    4, '_', 'o', 's', 'c', (byte) 0xC0, 6, 0x12, 0x34};
        DnsWireBuffer b = new DnsWireBuffer(d);
        // The first name ends at its zero byte at offset 12, so the second read starts at offset
        // 13.
        assertEquals("scope.local", b.readName());
        // After the two-byte pointer at offsets 18 and 19, the cursor resumes at 20, not inside
        // "local". The next short is therefore 0x12 0x34.
        assertEquals("_osc.local", b.readName());
        assertEquals(0x1234, b.readShort());
    }

    @Test
    public void pointerLoopIsRejected() {
        // The pointer at offset 0 points back to offset 0, so following it would never end.
        // readName must throw instead.
        DnsWireBuffer b = new DnsWireBuffer(new byte[] {(byte) 0xC0, 0});
        assertThrows(AppException.class, b::readName);
    }

    @Test
    public void srvRecordGivesPortAndTarget() throws Exception {
        // Traced in SRV order: the bytes 0,1 come first, then 0,2 give weight 2, then 0x22,0xAE
        // give 0x22AE = 8878, then the name "host" closed by a zero.
        byte[] rdata = {0, 1, 0, 2, 0x22, (byte) 0xAE, 4, 'h', 'o', 's', 't', 0};
        SrvRecord r = new SrvRecord("_osc._tcp", InetAddress.getLoopbackAddress(), rdata);
        assertEquals(8878, r.port);
        assertEquals(2, r.weight);
        assertEquals("host", r.target);
    }
}
