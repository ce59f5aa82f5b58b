/*
 * Cuts fixed-size frames out of a byte stream accumulated in headerBuffer: extractFrame drops
 * bytes until the head matches the frame start pattern, then copies one whole frame into
 * frameBuffer. limit counts unread bytes and position marks where they start, and each discard or
 * copy moves both together.
 */
package com.mideto;

public class FrameAssembler {
    public volatile ByteRingBuffer headerBuffer = new ByteRingBuffer(50900);
    public volatile ByteBuffer2 frameBuffer = new ByteBuffer2(509);
    public int skipCount;

    // A frame is 509 bytes long, starts with 0xFF 0x01 and ends with 0xCE
    public final Boolean isFrameAligned() {
        // With fewer than two bytes nothing can be judged and the head counts as aligned; the end
        // byte is checked only once a full frame is present.
        if (headerBuffer.limit >= 2) {
            if (headerBuffer.byteAt(0) != -1 || headerBuffer.byteAt(1) != 1)
                return Boolean.valueOf(false);
            if (headerBuffer.limit >= 509)
                if (headerBuffer.byteAt(508) != -50)
                    return Boolean.valueOf(false);
        }
        return Boolean.valueOf(true);
    }

    public final ByteBuffer2 extractFrame() {
        if (headerBuffer.limit >= 3) {
            // Skip bytes until the next 0xFF that starts a valid frame
            while (headerBuffer.limit >= 2 && !isFrameAligned().booleanValue()) {
                // Example: limit 10 with the next 0xFF at offset 4 gives skipCount 4, leaving
                // limit 6 and position moved by 4; with no 0xFF at all, every byte is dropped and
                // position resets to 0.
                skipCount = 1;
                while (skipCount < headerBuffer.limit && headerBuffer.byteAt(skipCount) != (byte) 0xff)
                    skipCount++;
                headerBuffer.limit -= skipCount;
                if (headerBuffer.limit == 0) {
                    headerBuffer.position = 0;
                } else {
                    headerBuffer.position += skipCount;
                }
            }
            // An aligned head with fewer than 509 bytes returns null and waits for more data.
            if (headerBuffer.limit >= 2 && isFrameAligned().booleanValue()){
                if (headerBuffer.limit >= 509) {
                    System.arraycopy(headerBuffer.buffer, headerBuffer.position, frameBuffer.data, 0, 509);
                    headerBuffer.limit -= 509;
                    if (headerBuffer.limit == 0) {
                        headerBuffer.position = 0;
                    } else {
                        headerBuffer.position += 509;
                    }
                    // The same frameBuffer object is returned on every call, so its contents are
                    // overwritten by the next frame.
                    return frameBuffer;
                }
            }
        }
        return null;
    }
}
