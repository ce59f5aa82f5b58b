/*
 * Reads and writes little-endian 16- and 32-bit integers at an offset in a byte array, and renders
 * a 32-bit value as a dotted IPv4 string with the lowest byte first; callers must leave 2 or 4
 * bytes from off.
 */
package com.mideto;

public class ByteUtils3 {  

    /**
     * Index 0..15 gives the hex digit of a nibble; index 16 is a space.
     */
    public static final String[] HEX_CHARS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D",
            "E", "F", " "};
  
    public static long readInt32LE(byte[] b, int off) {  
        return  (readInt16LE(b, off) | (readInt16LE(b, off + 2) << 16));
    } 
    
    public static long readInt32LEAlt(byte[] b, int off) {  
        long i = (b[off] & 0xFF) + ((b[off + 1] & 0xFF) << 8) +  
            ((b[off + 2] & 0xFF) << 16) + ((b[off + 3] & 0xFF) << 24);  
        // The long mask 0xFFFFFFFFL clears the sign-extended high bits, leaving the unsigned
        // 32-bit value.
        return (i & 0xFFFFFFFFL);   
    }  
    
    public static int readInt16LE(byte[] b, int off) {  
        // Bytes {0x34, 0x12} give 0x1234.
        int i = (b[off] & 0xFF) + ((b[off + 1] & 0xFF) << 8);  
        return (i & 0xFFFF);
    }  
    
    public static void writeInt32LE(long n, byte[] b, int off) {  
        // Bits above 31 of n are dropped; 0x12345678 is stored as 78 56 34 12.
        b[off] = (byte)(n & 0xFF);  
        b[off + 1] = (byte)((n >> 8) & 0xFF);  
        b[off + 2] = (byte)((n >> 16) & 0xFF);  
        b[off + 3] = (byte)((n >> 24) & 0xFF);  
    }  
  
    public static String formatIpAddress(long ipAddr) {  
        StringBuffer sb = new StringBuffer();  
        // 0x0100007F prints as 127.0.0.1.
        sb.append(String.valueOf((int)(ipAddr & 0xFF)));       sb.append('.');  
        sb.append(String.valueOf((int)((ipAddr >> 8) & 0xFF)));    sb.append('.');  
        sb.append(String.valueOf((int)((ipAddr >> 16) & 0xFF)));    sb.append('.');  
        sb.append(String.valueOf((int)((ipAddr >> 24) & 0xFF)));  
        return sb.toString();  
    }
  
}
