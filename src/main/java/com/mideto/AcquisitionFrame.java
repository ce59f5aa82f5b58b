/*
 * Holds one acquired frame: a status word, flags, a byte payload, an observed and an expected
 * code, and two item lists, on top of the ChannelSetting2 time and value fields. The no-argument
 * constructor builds the lists and then reset() puts every field at its idle value, while the copy
 * constructor takes a snapshot of another frame. Readers decode the status word into a channel
 * index, print the code as two hex bytes, and test the payload, which only counts while the frame
 * is not final and has a positive length.
 */
package com.mideto;

import java.util.ArrayList;

public class AcquisitionFrame extends ChannelSetting2 {
    /**
     * Each field is volatile on its own, so a reader may see fields written by different updates
     * of the same frame.
     */
    public volatile int statusWord;
    public volatile boolean isFinal;
    public volatile boolean isLast;
    public volatile boolean isRaw;
    public volatile int payloadLength;
    public volatile byte[] payload;
    public volatile boolean isValid;
    public volatile boolean isSigned;
    public volatile int code;
    public volatile int expectedCode;
    public volatile ArrayList pendingItems;
    public volatile ArrayList retainedItems;

    public AcquisitionFrame(AcquisitionFrame source) {
        this.statusWord = source.statusWord;
        this.isFinal = source.isFinal;
        this.isLast = source.isLast;
        this.isRaw = source.isRaw;
        this.payloadLength = source.payloadLength;
        this.code = source.code;
        this.isValid = source.isValid;
        this.isSigned = source.isSigned;
        this.expectedCode = source.expectedCode;
        this.timeSeconds = source.timeSeconds;
        this.rawValue = source.rawValue;
        this.fromValue = source.fromValue;
        this.toValue = source.toValue;
        // The payload is cloned only under the same condition hasPayload() tests, copying
        // payloadLength bytes; otherwise this frame keeps a null payload.
        if (!this.isFinal && this.payloadLength > 0 && source.payload != null) {
            this.payload = new byte[this.payloadLength];
            System.arraycopy(source.payload, 0, this.payload, 0, this.payloadLength);
        }

        this.pendingItems = new ArrayList();
        this.retainedItems = new ArrayList();
        // The new lists hold the same element references as the source lists, but adding to or
        // clearing either frame's lists later does not touch the other's.
        this.pendingItems.addAll(source.pendingItems);
        this.retainedItems.addAll(source.retainedItems);
    }

    /**
     * Splits the low 16 bits of code into two hex bytes: 0x1A2B gives "1A 2B", and the reset value
     * -1 gives "FF FF".
     */
    public final String codeText() {
        return String.format("%02X", Integer.valueOf((this.code >> 8) & 255)) + " "
                + String.format("%02X", Integer.valueOf(this.code & 255));
    }

    /**
     * Uses 18 bits of statusWord starting at bit 8. Example: the reset value -1 shifts to -1 and
     * masks to 0x3FFFF, whose tested byte is 0xFF, so 262143 is returned; 0x12345678 masks to
     * 0x23456, whose tested byte 0x34 is below 0xF0, so 0x23400 is returned.
     */
    public final int getChannelIndex() {
        int shifted = this.statusWord >> 8;
        int masked = 262143 & shifted;
        // Below 0xF0 in the high byte only the upper bits are kept
        if (((masked >> 8) & 255) < 240) {
            return shifted & 261888;
        }
        return masked;
    }

    public final boolean hasPayload() {
        return !this.isFinal && this.payloadLength > 0 && this.payload != null;
    }

    public final boolean isCodeMatched() {
        return this.code == this.expectedCode;
    }

    /**
     * Returns true when there is no payload at all, and otherwise only when each of the first
     * payloadLength bytes is 0xFF.
     */
    public final boolean isPayloadAllOnes() {
        if (hasPayload()) {
            for (int i = 0; i < this.payloadLength; i++) {
                if ((this.payload[i] & 255) != 255) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The lists exist before reset() runs, so reset() clears them rather than building new ones.
     */
    public AcquisitionFrame() {
        this.pendingItems = new ArrayList();
        this.retainedItems = new ArrayList();
        this.reset();
    }

    /**
     * super.reset() runs first so that the values assigned below are the ones left in place.
     */
    @Override
    public final void reset() {
        super.reset();
        this.statusWord = -1;
        this.isFinal = false;
        this.isLast = false;
        this.isRaw = false;
        this.payloadLength = 0;
        this.payload = null;
        this.isValid = true;
        this.isSigned = false;
        this.code = -1;
        this.expectedCode = -1;
        this.timeSeconds = 0.0f;
        this.rawValue = 0;

        if(this.pendingItems != null) {
            this.pendingItems.clear();
        }
        else {
            this.pendingItems = new ArrayList();
        }

        if(this.retainedItems != null) {
            this.retainedItems.clear();
        }
        else {
            this.retainedItems = new ArrayList();
        }
    }
}
