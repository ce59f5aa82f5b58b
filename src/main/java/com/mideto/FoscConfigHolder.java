/*
 * Collects a device configuration sent over UDP. The UdpClient passes each received packet to the
 * inner callback, which checks it, saves it as hex in preferences, parses it into a SessionState
 * kept in config, and reports the device's IPv4 address to the listener if one is set. The
 * volatile fields are read and written across threads.
 */
package com.mideto;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class FoscConfigHolder {
    public DeviceDiscoveryHandler listener;
    public volatile SessionState config;
    public volatile UdpClient sender;
    /**
     * Four bytes each, the length of an IPv4 address.
     */
    public volatile byte[] broadcastAddress = new byte[4];
    public volatile byte[] localAddress = new byte[4];
    public volatile byte[] remoteAddress = new byte[4];
    public volatile ByteTable2 parser = new ByteTable2();
    public volatile boolean configReady = false;

    public FoscConfigHolder() {
        this.sender = new UdpClient(new FoscConfigHolder.FoscConfigCallback());
    }

    public class FoscConfigCallback implements DataSink {
        public FoscConfigCallback() {
        }

        @Override
        public final void write(byte[] data, int length) {
            if (PacketCodec.isValid(data, length)) {
                PrefsStore.putString2("foscConfig", ByteUtils.bytesToHex(data, length));
                SessionState parsed;
                SessionState copy;
                // A parsed copy is stored on success; on failure the partly filled state is stored
                // anyway.
                if (PacketCodec.parseHeader(data, length, parsed = new SessionState())) {
                    copy = (SessionState) parsed.clone();
                    FoscConfigHolder.this.config = copy;
                } else {
                    FoscConfigHolder.this.config = parsed;
                }

                if (FoscConfigHolder.this.listener != null) {
                    try {
                        long address = FoscConfigHolder.this.config.startTime;
                        // The low 32 bits of startTime give the address bytes, highest first, e.g.
                        // 0xC0A80001 gives 192.168.0.1.
                        InetAddress inetAddress = InetAddress.getByAddress(new byte[]{(byte) ((int) (address >>> 24 & 255L)),
                                (byte) ((int) (address >>> 16 & 255L)),
                                (byte) ((int) (address >>> 8 & 255L)),
                                (byte) ((int) (address & 255L))});
                        FoscConfigHolder.this.listener.onDeviceFound("fosc.udp", inetAddress, FoscConfigHolder.this.config.index);
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        @Override
        public final void flush() {
        }
    }
}
