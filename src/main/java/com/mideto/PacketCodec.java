/*
 * Helpers for three byte layouts. Framed buffers carry a fixed marker in bytes 0 to 3, the whole
 * length in bytes 4 to 7, and in the last four bytes a CRC over everything before them, seeded
 * with 0x5A5A5A5A; writeChecksum stamps these fields and isValid checks them. encodeHeader builds
 * a 16-byte command from the screen state into a FrameState. parseHeader reads a 112-byte status
 * record into a SessionState.
 */
package com.mideto;

public class PacketCodec {

    public static boolean isValid(byte[] tab, int size) {
    
        // Twelve bytes is the smallest frame that fits marker, length and CRC; a 12-byte frame has
        // its CRC taken over bytes 0 to 7 only.
        if(size >= 12) {
            if(ByteUtils3.readInt32LEAlt(tab, 0) == 0x20180205L) {

                if(ByteUtils3.readInt32LEAlt(tab, 4) == size) {
                    
                    // The last four bytes hold the CRC of everything before them.
                    if(ByteUtils3.readInt32LE(tab, size - 4) == Crc32.update(0x5A5A5A5AL, tab, size - 4))
                       return true;
                }
            }
        }
        
        return false;
    }
    
    public static void encodeHeader(FrameState ledState, int param, int value, OscilloscopeScreen screen) {
        
        // Any payload that is not exactly 16 bytes leaves the FrameState untouched.
        if(ledState.payload.length == 16) {
            
            for(int i = 0; i < ledState.payload.length; i++)
                ledState.payload[i] = 0;
            
            ledState.ackMask = 0;
            ledState.messageType = 0;
            
            // With no channels array, both ackMask and messageType stay zero.
            if (screen.channels != null) {
                // Setting 10 above 2 marks all four channels; otherwise bit i is set for each
                // existing, active channel among the first four.
                if (screen.getSetting(10) > 2) {
                    ledState.ackMask = 0xf;
                }
                else {
                    for(int i = 0; i < 4; i++) {
                        if(i < screen.channels.length && screen.channels[i] != null) {
                            if(screen.channels[i].isActive())
                                ledState.ackMask |= 1 << i;
                        }
                    }
                }
                
                for(int i = 0; i < 4; i++) {
                    if(screen.getChannel(i).mode == 1)
                        ledState.messageType |= 1 << i;
                }
            }
            
            short s2 = (short) screen.getCurrentRange().weight;
            ledState.messageFlags = (short) param;
            
            ledState.payload[0] = (byte) 0xff;
            ledState.payload[1] = (byte) 0x0f;
            // Only the low six bits of the range weight fit; 0x40 is then set above them.
            ledState.payload[2] = (byte) (s2 & 0x3f);
            ledState.payload[2] = (byte) (ledState.payload[2] | 0x40);
            ledState.payload[3] = (byte) 0x80;
            // Only the low byte of value survives, landing in payload[6]. Written little-endian,
            // bytes 4 and 5 are 0 and byte 7 is 0x80, so value 300 (0x12C) yields 00 00 2C 80.
            ByteUtils3.writeInt32LE((short) value << 16 & 0xff0000 | 0x80000000, ledState.payload, 4);
            // Only the low three bits of param are sent; with 0x40 added, param 9 gives 0x41.
            ledState.payload[8] =  (byte) (ledState.messageFlags & 7);
            ledState.payload[8] = (byte) (ledState.payload[8] | 0x40);
            ledState.payload[9] = (byte) ledState.ackMask;
            ledState.payload[10] = 13;
            ledState.payload[11] = (byte) ledState.messageType;
            
            // Sum of bytes 2..14 stored in the last byte.
            ledState.checksum = 0;
            // Bytes are signed, so 0x80 adds -128, but the byte cast into payload[15] keeps only
            // the low eight bits, which match an unsigned sum; bytes 12 to 14 are zero and add
            // nothing.
            for(int i = 2; i < 15; i++)
                ledState.checksum += ledState.payload[i];
            
            ledState.payload[15] = (byte) ledState.checksum;
        }
    }
    
    public static void writeChecksum(byte[] tab, int size) {
    
        if(size >= 12) {
            
            // Marker and length are written before the CRC because the CRC covers them; sizes
            // under 12 write nothing.
            ByteUtils3.writeInt32LE(0x20180205L, tab, 0);
            tab[4] = (byte) (size & 0xff);
            tab[5] = (byte) ((size >> 8) & 0xff);
            tab[6] = (byte) ((size >> 16) & 0xff);
            tab[7] = (byte) ((size >> 24) & 0xff);
            
            ByteUtils3.writeInt32LE(Crc32.update(0x5A5A5A5AL, tab, size - 4), tab, size - 4);
        }
    }

    public static boolean parseHeader(byte[] tab, int size, SessionState dspState) {
    
        // Any size other than 112 returns false without touching dspState.
        if(size == 112) {
        
            int tmp = ByteUtils3.readInt16LE(tab, 68);
            dspState.endTime = ByteUtils3.readInt32LE(tab, 8);
            dspState.count = ByteUtils3.readInt16LE(tab, 14);
            System.arraycopy(tab, 16, dspState.buffer, 0, 6);
            dspState.startTime = ByteUtils3.readInt32LE(tab, 22);
            dspState.index = ByteUtils3.readInt16LE(tab, 28);
            dspState.status = ByteUtils3.readInt16LE(tab, 30);
            int flags = tab[32];
            
            if((flags & 0x1) >= 1)
                dspState.enabled = true;
            else
                dspState.enabled = false;
            
            if((flags & 0x2) >= 1)
                dspState.armed = true;
            else
                dspState.armed = false;

            int nameLength = 32;
            // The label is decoded with the default charset from all 32 bytes of seq although only
            // 12 are copied, so the trailing zero bytes become part of the string. seq is then
            // reused for the 20-byte field, whose last 12 bytes stay zero.
            byte[] seq = new byte[nameLength];
            System.arraycopy(tab, 52, seq, 0, 12);
            dspState.label = new String(seq);
            dspState.offset = ByteUtils3.readInt16LE(tab, 64);
            dspState.limit = ByteUtils3.readInt16LE(tab, 66);
            
            System.arraycopy(tab, 72, seq, 0, 20);
            String deviceName = new String(seq);
            
            // Only a record with enabled clear, armed set and a label starting with Fosc or Osc,
            // ignoring case, returns true. A label beginning OSC-1 fails the four-letter test and
            // passes the three-letter one.
            if(!dspState.enabled && dspState.armed) {

                if(dspState.label.length() >= 4 && ("Fosc".toUpperCase().equals(dspState.label.substring(0, 4).toUpperCase()) ||
                    (dspState.label.length() >= 3 && "Osc".toUpperCase().equals(dspState.label.substring(0, 3).toUpperCase())))) {
                    
                    return true;
                }
            }
        }
        
        return false;
    }
}
