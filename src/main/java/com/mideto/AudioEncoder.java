/*
 * A SoundEngine for a four-channel device whose acquisition runs inside a CameraController. The
 * constructor sets a 4096 frame length and runs the base init for four channels. It then aliases
 * the base buffers under local names and builds every controller part: locks, listener list,
 * per-channel data, buffers, tables, and a UsbDriver over the output's USB connection. Finally it
 * resets defaults through ConfigResetter, publishes the controller as TriggerControl.instance and
 * starts its TaskThread.
 */
package com.mideto;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Driver of the 4-channel USB scope (VID 1205, PID 27870/24590); CameraController runs its acquisition thread. */
public final class AudioEncoder extends SoundEngine {
    public final CameraController controller = new CameraController();
    public volatile ChannelState[] traces;
    public volatile ThresholdTrigger triggerDetector;
    public volatile float[][] scaled;
    public volatile short[][] raw;
    public volatile short sample;
    public volatile int sampleCount, channelCount = 4;

    public AudioEncoder(ScopeController5 output) {
        super();
        frameLength = 4096;
        init(output, channelCount, 8, null, 0);
        // These assignments alias the arrays and objects init created; they are the same
        // references, not copies.
        traces = channels;
        triggerDetector = analyzer;
        scaled = floatBuffers;
        raw = shortBuffers;
        CameraController c = controller;
        c.processor = this;
        c.channelLock = new Object();
        c.stopLock = new Object();
        c.frameLock = new Object();
        c.listeners = new CopyOnWriteArrayList();
        c.cache = new HashMap();
        c.channels = new ChannelData[4];
        for (int i = 0; i < 4; i++) c.channels[i] = new ChannelData();
        c.channel = new ChannelData();
        c.settings = new DeviceSettings();
        c.status = new StatusInfo();
        c.frameBuffer = new ChannelBuffer();
        c.secondaryBuffer = new ChannelBuffer();
        c.tableA = new short[288];
        c.tableB = new short[576];
        c.gains = new int[4];
        c.offsets = new int[4];
        c.levels = new int[4];
        c.device = new UsbDriver(output.transport.connection, output.transport.usbInterface);
        ConfigResetter defaults = new ConfigResetter();
        defaults.counts = new int[4];
        defaults.active = new boolean[4];
        defaults.pending = new boolean[4];
        defaults.device = c;
        defaults.resetDevice();
        // Every controller field is assigned before the controller is published and its thread
        // started.
        TriggerControl.instance = c;
        c.session = new TaskThread(c);
        c.session.start();
        notifyEnabled = true;
    }

    @Override
    public final void setBand(int channel, int band) {
        synchronized (lock) {
            // The band change is queued as a CommandTask kind 3 under lock, not applied on the
            // caller's thread.
            taskQueue.post(new CommandTask(this, channel, band, 3));
        }
    }

    @Override
    public final void release() {
        // Stops the controller first, then runs the base teardown.
        controller.stop();
        super.release();
    }
}
