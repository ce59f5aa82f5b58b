/*
 * Runs a ScopeBoard's capture cycle as queued jobs. Kind 0 connects. Kind 1 pushes trigger,
 * timebase and setup commands, then falls through into the kind-4 halt and heartbeat. Kind 2 arms
 * a capture and schedules mainTask. The default kind requests data, reads both channel frames,
 * decodes them, and reschedules pollTask while listener.isStopping() stays true. decodeFrames
 * fills the owner's sample buffers and feeds the trigger analyser.
 */
package com.mideto;

import java.util.Timer;

/** ScopeBoard jobs: 0 connect, 1 post-connect setup, 2 start a capture, 3 read and decode the two 5211-byte channel frames, 4 stop. */
public final class AcquisitionTask5 implements Runnable {
    // Data request: register 4096, 2 bytes (as in CommandTable's packet spec).
    public static final IndexedEntry DATA_REQUEST = new IndexedEntry(4096, 2, 0);
    public final ScopeBoard owner;
    public final int kind;

    public AcquisitionTask5(ScopeBoard owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ScopeBoard b = owner;
        switch (kind) {
            case 0:
                ScopeBoard.connectDevice(b);
                return;
            case 1:
                b.applyTriggerSetup();
                b.applyTimebase();
                b.transport.sendAll(FrameCommands.buildSetupCommands(TriggerController.instance, b.voltsToIndex(TriggerController.instance.scale)));
                b.notifyEnabled = true;
                // Idle until started: halt and keep the link alive, as after a stop.
            case 4:
                b.registerWriter.writeRegister(CommandTable.commandG, 1);
                b.registerWriter.writer.write(CommandTable.commandA.addrA, CommandTable.commandA.addrB, 1, null);
                // The timer is created once and later stops reuse it. HeartbeatTask first runs
                // after one second and then every second.
                if (b.refreshTimer == null) {
                    b.refreshTimer = new Timer();
                    b.refreshTimer.schedule(new HeartbeatTask(b), 1000L, 1000L);
                }
                return;
            case 2:
                // Arms only while the listener reports an active session; otherwise the job is
                // dropped.
                if (!b.listener.isStopping()) return;
                b.registerWriter.writeRegister(CommandTable.commandN, 1);
                b.taskQueue.schedule(b.mainTask);
                return;
            default:
                if (!b.listener.isStopping()) return;
                // The short-circuit order matters. Frames are read only after the request is sent,
                // and the second read happens only if the first filled rawBuffer exactly. A short
                // read skips decoding, but polling is still rescheduled below.
                if (b.transport.sendChecked(MessageBuilder.buildFrame(DATA_REQUEST.addrA, DATA_REQUEST.addrB, DATA_REQUEST.index))
                        && b.transport.port.readBulk(b.rawBuffer) == b.rawBuffer.length
                        && b.transport.port.readBulk(b.rawBufferAlt) == b.rawBufferAlt.length) {
                    decodeFrames(b);
                }
                if (b.listener.isStopping()) b.taskQueue.schedule(b.pollTask);
        }
    }

    /** Payload (5100 unsigned 8-bit codes from offset 111) of each channel frame, averaged down to the buffer length. */
    public static void decodeFrames(ScopeBoard b) {
        int count = 5100;
        // step is at least blockSize, and large enough for 5100 codes to fit the output buffer.
        // E.g. a 2000-point buffer gives (5100+1999)/2000 = 3, so 1700 points.
        int step = Math.max(b.blockSize, (count + b.floatBuffers[0].length - 1) / b.floatBuffers[0].length);
        b.analyzer.loadSettings();
        for (int c = 0; c < 2; c++) {
            byte[] frame = c == 0 ? b.rawBuffer : b.rawBufferAlt;
            int start = 111;
            ChannelState ch = b.channels[c];
            ch.resetAccumulators();
            int out = 0;
            for (int i = 0; i + step <= count; i += step, out++) {
                double sum = 0;
                // The last index read is 111+5099 = 5210, the final byte of a 5211-byte frame.
                for (int k = 0; k < step; k++) sum += (frame[start + i + k] & 0xFF) - ch.halfCount;
                b.shortBuffers[c][out] = (short) (sum / step);
                b.floatBuffers[c][out] = ch.computeSample(sum / step);
            }
            ch.computeStats(out);
            // outIndex ends with the second channel's count. Both channels use the same step and
            // count, so the two counts are equal.
            b.outIndex = out;
        }
        // The analyser runs only after both channels are decoded, and only over the trigger
        // channel.
        for (int i = 0; i < b.outIndex; i++) b.analyzer.processSample(b.floatBuffers[TriggerController.instance.index][i]);
        if (b.listener.isStopping() && b.analyzer.isReady()) b.listener.setSize(9);
        SoundEngine.autoAdjustBand(b, b.channels[0], 0);
        SoundEngine.autoAdjustBand(b, b.channels[1], 0);
    }
}
