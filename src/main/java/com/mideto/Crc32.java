/*
 * Table-driven, bit-reflected CRC over byte arrays. initTable fills the 256-entry table once, and
 * update folds bytes into a running value with one table lookup per byte.
 */
package com.mideto;

public class Crc32 {
    public static final long[] crcTable = new long[256];    
    private static final long POLY = 0xffffffffedb88320L;

    public Crc32() {
        initTable();
    }

    public static long update(long crc, byte[] bytes, int size) {
        
        // Called on every update so the static method works even if no Crc32 was ever constructed.
        initTable();
        
        for(int i = 0, n = size; n >= 1; n--, i++) {
        
            // Bytes are signed, so crc ^ bytes[i] may sign-extend; the & 0xFF keeps only the low
            // eight bits as the table index.
            crc = (((crc >> 8) & 0x00FFFFFFL) ^ crcTable[(int) ((crc ^ bytes[i]) & 0x00000000000000FFL)]);
        }       
        return crc;
    }

    public static void initTable() {
    
        if(crcTable[255] == 0) {
        
            for(int i = 0; i < 256; i++) {
                
                long crc = i;
                for(long j = 0; j < 8; j++) {
                    
                    if((crc & 1) == 1)
                        crc = (crc >> 1 & 0x000000007FFFFFFFL) ^ POLY;
                    else
                        crc = crc >> 1 & 0x000000007FFFFFFFL;
                }
                crcTable[i] = crc;
            }
        }
    }
}
