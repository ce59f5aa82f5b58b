/*
 * Holds one protocol packet: a command code, payload bytes with their valid length, a checksum,
 * status flags and two lists of attached objects. A new Packet starts in the reset state, and the
 * query methods read only the first length bytes of data.
 */
package com.mideto;

import java.util.ArrayList;

public class Packet extends ChannelSetting2 {
    public int command;
    public volatile int crc;
    public byte[] data;
    public volatile boolean dirty;
    public ArrayList extras;
    public volatile boolean failed;
    public int index;
    public ArrayList items;
    public int length;
    public volatile boolean ready;

    public Packet(Packet other) {

        this.sampleCount = other.sampleCount;
        this.command = other.command;
        this.ready = other.ready;
        this.index = other.index;
        this.length = other.length;
        this.crc = other.crc;
        this.dirty = other.dirty;
        this.timeSeconds = other.timeSeconds;
        this.rawValue = other.rawValue;
        this.fromValue = other.fromValue;
        this.toValue = other.toValue;
        this.failed = other.failed;


        // The copy's array is sized to length, not to the source array's capacity. A 10-byte
        // buffer with length 4 gives a 4-byte array, and a null source array leaves data null.
        if (other.data != null) {
            this.data = new byte[this.length];
            System.arraycopy(other.data, 0, this.data, 0, this.length);
        }

        // The new lists hold the same element references, so adding to or clearing one packet's
        // lists does not affect the other packet.
        this.items = new ArrayList();
        this.extras = new ArrayList();
        this.items.addAll(other.items);
        this.extras.addAll(other.extras);
    }

    public Packet() {
        reset();
    }

    @Override
    public final void reset() {
        this.sampleCount = -1;
        this.failed = false;
        this.command = -1;
        this.ready = true;
        this.index = -1;
        // Reset allocates a new 10-byte buffer but reuses the existing lists by clearing them.
        // rawValue, fromValue and toValue keep their values.
        this.data = new byte[10];
        this.length = 0;
        this.crc = -1;
        this.dirty = true;
        this.timeSeconds = 0;

        if (this.items != null) {
            this.items.clear();
        } else {
            this.items = new ArrayList();
        }

        if (this.extras != null) {
            this.extras.clear();
        } else {
            this.extras = new ArrayList();
        }
    }

    public final boolean isChecksumValid() {
        // A packet with no payload counts as valid without calling Checksum.
        if (this.length > 0) {
            return Checksum.verifyChecksum(this.crc, this.data, this.command, this.length);
        }
        return true;
    }

    public final ColorItem describe(int parentId, int sampleCount) {
        ColorItem item = new ColorItem();
        item.group = parentId;
        item.level = sampleCount;
        item.label = "Data";
        item.color = BitStreamDecoder.BLUE_COLOR;

        // Commands 60 and 61 add a suffix to "Data" through Helpers.concatTwo, and every other
        // command keeps the plain label.
        if (this.command != 60 && this.command != 61) {
            return item;
        } else {
            String label = item.label;
            if (this.command == 60) {
                item.label = Helpers.concatTwo(label, "Master Req.");
                return item;
            }

            item.label = Helpers.concatTwo(label, "Slave Resp.");
            return item;
        }
    }

    public final boolean isAllOnes() {
        for (int i = 0; i < this.length; ++i) {
            // The mask turns the signed byte -1 into 255. For {0xFF, 0xFE} the check fails at
            // index 1, and length 0 returns true.
            if ((data[i] & 255) != 255) {
                return false;
            }
        }

        return true;
    }
}
