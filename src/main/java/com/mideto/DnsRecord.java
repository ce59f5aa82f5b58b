/*
 * Parses one DNS resource record from a DnsWireBuffer, moves the buffer past it, and turns the
 * record's data into readable text by type. A and AAAA give an address string, PTR a name, and SVR
 * the priority, weight, port and target. TXT gives the joined strings. Any other type keeps an
 * empty rdata and only the raw bytes. Malformed input throws AppException.
 */
package com.mideto;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

public class DnsRecord extends BaseScopeModel {
    public String rdata = "";
    public final String recordName;
    public final DnsType recordType;
    public final byte[] rawData;

    public DnsRecord(DnsWireBuffer buffer) {
        this.recordName = buffer.readName();
        this.recordType = DnsType.getType(buffer.readShort());
        byte[] data = buffer.data;
        int position = buffer.position;
        buffer.position = position + 2;
        // Reads the class as a big-endian 16-bit value, ignores its top bit, and rejects anything
        // but class 1.
        if (((data[position + 1] & 0xff | (data[position] & 0xff) << 8) & 0x7fff) != 1) {
            throw new AppException("");
        }
        // skip the 32-bit TTL
        buffer.position = position + 6;
        // The record data length is a signed short, so values above 32767 come back negative and
        // are rejected, as are lengths that overrun the buffer.
        short length = buffer.readShort();
        if (length < 0 || length > buffer.data.length - buffer.position) {
            throw new AppException("");
        }
        byte[] bytes = new byte[length];
        System.arraycopy(buffer.data, buffer.position, bytes, 0, length);
        buffer.position += length;
        this.rawData = bytes;
        if (this.recordType.equals(DnsType.A) || this.recordType.equals(DnsType.AAAA)) {
            try {
                this.rdata = InetAddress.getByAddress(this.rawData).toString();
                return;
            } catch (UnknownHostException e) {
                throw new AppException("");
            }
        }
        if (!this.recordType.equals(DnsType.TXT)) {
            if (this.recordType.equals(DnsType.PTR)) {
                int end = buffer.position;
                // Rewinds to the start of the data and reads it as a name from the buffer; the
                // read must stop exactly at the data's end.
                buffer.position = end - this.rawData.length;
                this.rdata = buffer.readName();
                if (end != buffer.position) {
                    throw new AppException("");
                }
                return;
            }
            if (this.recordType.equals(DnsType.SVR)) {
                byte[] srv = this.rawData;
                // Needs the six bytes of priority, weight and port plus at least two bytes of
                // target name.
                if (srv.length < 8) {
                    throw new AppException("");
                }
                byte priorityHigh = srv[0];
                byte priorityLow = srv[1];
                byte weightHigh = srv[2];
                byte weightLow = srv[3];
                byte portHigh = srv[4];
                byte portLow = srv[5];
                int priority = (priorityHigh & 0xff) << 8 | priorityLow & 0xff;
                int weight = (weightHigh & 0xff) << 8 | weightLow & 0xff;
                int port = (portHigh & 0xff) << 8 | portLow & 0xff;
                int srvEnd = buffer.position;
                // Points at the target just after the six fixed bytes: for 20 data bytes ending at
                // 100, the name is read from 86, then the position goes back to 100.
                buffer.position = srvEnd - srv.length + 6;
                String target = buffer.readName();
                buffer.position = srvEnd;
                this.rdata = priority + " " + weight + " " + port + " " + target;
                return;
            }
            return;
        }
        // TXT data is a run of strings, each led by a one-byte length.
        int offset = 0;
        while (true) {
            byte[] txt = this.rawData;
            if (offset >= txt.length) {
                return;
            }
            int start = offset + 1;
            int len = txt[offset] & 0xff;
            // A length byte that points past the end rejects the record, for example 5 with only 3
            // bytes left.
            if (len > txt.length - start) {
                throw new AppException("");
            }
            StringBuilder sb = new StringBuilder().append(this.rdata);
            String text;
            try {
                text = new String(this.rawData, start, len, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new AppException(e);
            }
            this.rdata = sb.append(text).toString();
            offset = start + len;
            if (offset != this.rawData.length) {
                this.rdata = Helpers.appendTexts(new StringBuilder(), this.rdata, " // ");
            }
        }
    }

    @Override
    public final String toString() {
        return this.recordName + " " + this.recordType.toString() + " " + this.rdata;
    }
}
