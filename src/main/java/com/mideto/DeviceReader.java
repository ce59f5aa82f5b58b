/*
 * Reads data from a UsbScopeDevice in 64-byte chunks after sending a register request given as
 * hex. The result of the latest device call is kept in the shared static lastCount.
 */
package com.mideto;

import java.util.Arrays;

public class DeviceReader {
    public static int lastCount;

    /**
     * Copies chunks into buffer until a chunk is shorter than 64 or a call returns 0 or less, and
     * returns the total bytes copied; buffer must be large enough for all of them.
     */
    public static int readAll(UsbScopeDevice device, byte[] buffer) {
        int off = 0;
        byte[] temp = new byte[64];
        lastCount = device.writeEndpoint(temp, 1, 20);
        while (lastCount > 0) {
            System.arraycopy(temp, 0, buffer, off, lastCount);
            off += lastCount;
            if (lastCount < 64) break;
            lastCount = device.writeEndpoint(temp, 1, 20);
        }
        return off;
    }

    public static int readRegister(UsbScopeDevice device, String register) {
        lastCount = device.readEndpoint(ByteUtils.hexToBytes(register), 0);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return lastCount;
    }

    public static int readWithRetry(UsbScopeDevice device, String register, byte[] buffer) {
        Arrays.fill(buffer, (byte) 0);
        lastCount = device.readEndpoint(ByteUtils.hexToBytes(register), 0);
        if (lastCount > 0) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            lastCount = readAll(device, buffer);
            // An 18-byte reply is dropped and read once more, and the second read overwrites
            // buffer from offset 0.
            if (lastCount == 18) {
                lastCount = readAll(device, buffer);
            }
        }
        return lastCount;
    }
}
