package com.mideto;

public class Checksum {

    public static int getBit(int x, int i) {
        int res = x & (1 << i);
        return res >> i;
    }

    public static boolean verifyChecksum(int checksum, byte[] data, int adr, int len) {
        // The address with two parity bits on top seeds the end-around-carry sum;
        // if that does not match, the sum is retried without the address.
        int parity = getBit(adr, 0) ^ getBit(adr, 1) ^ getBit(adr, 2) ^ getBit(adr, 4);
        int inverted = ~getBit(adr, 1) ^ getBit(adr, 3);
        // The two parity bits land in bits 6 and 7, and the result is masked to one byte.
        int sum = (adr | (parity | (getBit(adr, 4) ^ inverted ^ getBit(adr, 5)) << 1) << 6) & 255;

        int i;

        for (i = 0; i < len; i++) {
            // The carry out of bit 8 is folded back into the low byte, giving a ones'-complement
            // sum.
            sum += data[i] & 255;
            while ((sum) > 255) sum = (sum & 255) + 1;
        }

        // The stored checksum is the bitwise inverse of the folded sum, kept to 8 bits.
        if (checksum == (~sum & 255))
            return true;
        else {
            sum = 0;
            for (i = 0; i < len; i++) {
                sum += data[i] & 255;
                while ((sum) > 255) sum = (sum & 255) + 1;
            }
            if (checksum == (~sum & 255))
                return true;
            else
                return false;
        }
    }
}
