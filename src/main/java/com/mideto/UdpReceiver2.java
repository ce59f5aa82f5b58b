/*
 * Receiver thread that collects UDP datagrams, on the port held in channelIndex, into frames in a
 * ring buffer of 8 slots of 131072 bytes, with frameSync counting completed frames. A 6144-byte
 * datagram is a whole frame, and a datagram starting with 0xFF 0xFF flushes the previous frame and
 * starts a new one; other datagrams are appended. Any exception ends the loop silently, and the
 * socket is then closed.
 */
package com.mideto;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class UdpReceiver2 extends UdpReceiverThread {
    public final CountdownTimer frameSync;
    public byte[] frameBuffer;

    public UdpReceiver2(int channelIndex) {
        super(channelIndex);
        this.frameBuffer = null;
        this.buffer = new RingBuffer(8, 131072);
        this.frameSync = new CountdownTimer();
    }

    @Override
    public final void run()
    {
        DatagramPacket incoming;
        byte[] buf;
        int cp;

        cp = 0;

        buf = new byte[65536];
        incoming = new DatagramPacket(buf, 65536);
        this.socket = null;

        try {
            this.socket = new DatagramSocket(this.channelIndex);
            this.socket.setReceiveBufferSize(65536);
            frameSync.start();

            int packetIndex;

            while (running) {
                this.socket.receive(incoming);

                if (incoming.getLength() == 6144) {
                    frameBuffer = this.buffer.acquireFree();
                    // With no free slot, the datagram is dropped.
                    if (frameBuffer == null)
                        continue;
                    System.arraycopy(buf, 0, frameBuffer, 0, incoming.getLength());
                    frameSync.countTick();
                    this.buffer.markReadyWithLength(incoming.getLength());
                    cp = 0;
                    continue;
                }

                packetIndex = (int) buf[0] & 0xFF;
                if (packetIndex == 0xFF && ((int) buf[1] & 0xFF) == 0xFF) {
                    this.buffer.markReadyWithLength(cp);
                    frameBuffer = this.buffer.acquireFree();
                    if (frameBuffer == null) {
                        cp = 0;
                        continue;
                    }
                    if (incoming.getLength() > 2) {
                        System.arraycopy(buf, 2, frameBuffer, 0, (incoming.getLength() - 2));
                        cp = (incoming.getLength() - 2);
                    } else {
                        cp = 0;
                    }
                } else if (frameBuffer != null) {
                    // Appends that would pass 120000 bytes are dropped.
                    if ((cp + incoming.getLength()) > (120000))
                        continue;
                    System.arraycopy(buf, 0, this.frameBuffer, cp, incoming.getLength());
                    cp += incoming.getLength();
                }

                // A datagram under 8192 bytes, other than a bare 2-byte header, ends the frame:
                // after an 8194-byte header (8192 copied), then 8192 and 3000 bytes, the frame is
                // marked ready with length 19384.
                if (incoming.getLength() < 8192 && incoming.getLength() != 2) {
                    frameSync.countTick();
                    this.buffer.markReadyWithLength(cp);
                    cp = 0;
                    frameBuffer = null;
                }
            }
        } catch (Throwable ignored)
        {
        }

        if (this.socket != null)
            this.socket.close();
    }
}
