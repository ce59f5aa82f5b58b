package com.mideto;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * Singleton that talks to the device through vendor control transfers and
 * builds the binary command packets.
 */
public class DeviceProtocol {

    public boolean needsInit = true;

    public int status = 0;
    // zero-filled payload sent at the end of the handshake
    public final static byte[] header = new byte[6];
    /**
     * Singleton holder — lazy-initialized.
     */
    public static DeviceProtocol instance;

    /**
     * Returns the single instance of DeviceProtocol.
     */
    public static DeviceProtocol getInstance() {
        if (instance == null) {
            synchronized (DeviceProtocol.class) {
                if (instance == null) {
                    instance = new DeviceProtocol();
                }
            }

        }
        return instance;
    }

    public UsbBulkTransport port = null;

    /**
     * Handshakes with the device using vendor control transfers.
     * <p>
     * Polls the device status until bytes 2 and 3 of the reply both equal 2,
     * then sends the header packet and marks the transport as running.
     * <p>
     * <b>Wire details:</b>
     * <pre>
     *   bmRequestType=0x40 (host→device), bRequest=0xB2, wValue=lo16(samples), wIndex=hi16(samples), length=0
     *   bmRequestType=0xC0 (device→host), bRequest=0xB3, length=64
     *   bmRequestType=0x40 (host→device), bRequest=0xB4, wValue=0
     * </pre>
     *
     * @param samples encoded into wValue (low word) and wIndex (high word)
     */
    public final void handshake(int samples) {
        byte[] buffer = new byte[64];
        synchronized (this) {
            // set once the 0xB4 request has been sent inside the loop
            boolean skip = false;
            do {
                if (needsInit) {
                    buffer[1] = (byte) 0xB3;
                } else {
                    buffer[2] = 0x00;
                    buffer[3] = 0;
                    buffer[1] = 0x00;
                    status = 0;

                    port.controlTransfer(0xC0, 0xB3, 0, 0, 0, buffer.length, buffer);

                    status = (buffer[4] << 8) | (buffer[5]);
                }
                if (buffer[1] != (byte) 0xB3) {  // no valid status reply yet
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException i) {
                        i.printStackTrace();
                    }
                } else {
                    if (buffer[3] != 2) {
                        port.controlTransfer(
                                0x40,  // host to device, vendor request
                                0xB2,  // bRequest
                                samples & 0xFFFF,  // wValue (lower word)
                                (samples >> 16) & 0xFFFF,  // wIndex (upper word)
                                0,
                                0, null);  // no data stage
                        port.awaitIdle();

                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException i) {
                            i.printStackTrace();
                        }
                        needsInit = false;
                    } else {
                        if (buffer[2] != 0x02) {
                            port.controlTransfer(
                                    0x40,  // host to device, vendor request
                                    0xB4,  // bRequest
                                    0,
                                    0,
                                    0,
                                    0, null);  // no data stage
                            skip = true;

                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException i) {
                                i.printStackTrace();
                            }
                        }
                        // Else do nothing, just check status again.
                    }
                }

            } while ((buffer[3] != 2) || (buffer[2] != 0x02));
            if (!skip) {
                port.controlTransfer(
                        0x40,  // host to device, vendor request
                        0xB4,  // bRequest
                        0,
                        0,
                        0,
                        0, null);  // no data stage
            }
            sendPacket(header, 0x03033307, header.length);
            port.running = true;
            try {
                Thread.sleep(300);
            } catch (InterruptedException i) {
                i.printStackTrace();
            }
        }
    }

    /**
     * Checks whether the low byte of the reported status is at least 6.
     *
     * @return {@code true} if the status is high enough
     */
    public final boolean isReady() {
        return (status & 0xFF) >= 6;
    }

    /**
     * Reads {@code length} bytes from the device into {@code samples},
     * using vendor request {@code 0xB5} with {@code 1024}-byte chunks.
     *
     * @param samples the output buffer
     * @param offset  start address sent to the device
     * @param length  total number of bytes to read
     * @return {@code true} if all bytes were read, {@code false} on short-read abort
     */
    public final boolean readSamples(byte[] samples, int offset, int length) {
        synchronized (this) {
            int total = 0;
            while (total < length) {
                int chunk = length - total;
                if (chunk > 1024) chunk = 1024;
                if (!port.controlTransfer(
                        0xC0,  // bmRequestType: device-to-host, vendor, device
                        0xB5,  // bRequest: read samples command
                        offset & 0xFFFF,
                        0x56B0,
                        total,
                        chunk, samples)) {
                    break;
                }
                total += chunk;
                offset += chunk;
            }

            return (total == length);
        }
    }

    /**
     * Sends command 0x03033305 with param as its 4-byte payload, in native byte order.
     */
    public final void sendCommandA(int param) {
        int command = 0x03033305;
        byte[] payload = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(param).array();
        sendPacket(payload, command, 4);
    }

    /**
     * Builds a binary packet, a 24-byte header followed by the payload, and writes it to the
     * port's bulk OUT endpoint.
     * <p>
     * <b>Layout (native byte order):</b>
     * <pre>
     *   Ints 0–3:  fixed magic values
     *   Int 4:     command code
     *   Int 5:     payload length
     *   Bytes 24+: payload
     * </pre>
     *
     * @param payload command payload (or null)
     * @param command command code
     * @param len     payload length in bytes
     */
    public final void sendPacket(byte[] payload, int command, int len) {
        ByteBuffer buf = ByteBuffer.allocate(6 * 4 + len);
        buf.order(ByteOrder.nativeOrder());

        IntBuffer ibuf = buf.asIntBuffer();
        // Build header
        ibuf.put(0, 1296647027);
        ibuf.put(1, 1768389242);
        ibuf.put(2, 1179666241);
        ibuf.put(3, 1668246893);
        ibuf.put(4, command);      // command code
        ibuf.put(5, len);          // payload length

        ((Buffer) buf).position(6 * 4);
        if (payload != null && len > 0) {
            buf.put(payload, 0, len);
        }

        synchronized (this) {
            port.releaseIdle();
            port.connection.bulkTransfer(port.outEndpoint, buf.array(), buf.capacity(), 5000);
        }
    }

    /**
     * Sends command 0x03033309 with param as its 4-byte payload, in native byte order.
     */
    public final void sendCommandB(int param) {
        int command = 0x03033309;
        byte[] payload = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(param).array();
        sendPacket(payload, command, 4);
    }
}
