/*
 * Runs one of several background jobs on its own thread, chosen by the kind code fixed at
 * construction, with target holding the object that job works on and cast to the type the job
 * expects. The jobs include opening a TCP stream connection and starting its writer and listeners,
 * a UDP receive loop, a blocking stream read loop, tone playback through AudioTrack, polling loops
 * for scope, camera, screen and observer objects, and one-shot device start-up sequences that end
 * with setState(5) on a listener. The camera job (kind 5) serves queued command requests before
 * reading data, and in sensor mode 2 calls decodeFrame, which reads interleaved samples for the
 * enabled channels and feeds them through the processor's traces and trigger detector. Most loops
 * end when another thread changes a flag on the target, such as stopped, running, dismissed or
 * ready; the kind 0 loop never ends.
 */
package com.mideto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.mideto.hscope.App;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.Executors;

public final class TaskThread extends Thread {
    /**
     * Object the selected job operates on; its runtime type must match the cast in the branch
     * chosen by kind, or that cast throws ClassCastException.
     */
    public final Object target;
    /**
     * Selects the branch of run: values 0 to 13 each have their own case, and any other value runs
     * the stream-connect job in the default branch.
     */
    public final int kind;

    /**
     * Fixes kind 11, the oscilloscope capture loop, and names the thread.
     */
    public TaskThread(OscilloscopeController controller) {
        super("Receiving Thread");
        this.kind = 11;
        this.target = controller;
    }

    /**
     * Generic constructor; the caller must pair kind with a target of the matching type, for
     * example kind 4 with a UdpClient.
     */
    public TaskThread(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    /**
     * Fixes kind 5, the camera read loop, with the default thread name.
     */
    public TaskThread(CameraController camera) {
        super();
        this.kind = 5;
        this.target = camera;
    }

    @Override
    public final void run() {
        switch (kind) {
            default: {
                StreamReader connection = (StreamReader) target;
                try {
                    // Resolves host and port and connects a TCP channel with Nagle's algorithm
                    // disabled, so small writes are sent without delay.
                    InetSocketAddress address = new InetSocketAddress(connection.host, connection.port);
                    connection.channel = SocketChannel.open();
                    connection.channel.socket().setTcpNoDelay(true);
                    connection.channel.connect(address);
                    while (!connection.channel.isConnected()) {
                    }

                    // The channel's socket stream becomes the reader's input, and the same channel
                    // is handed to the writer, which is marked connected and started on its own
                    // single-thread executor.
                    connection.input = connection.channel.socket().getInputStream();
                    SocketConnection writer = connection.connection;
                    writer.socket = connection.channel;
                    writer.idle = false;
                    writer.connected = true;
                    Executors.newSingleThreadExecutor().execute(new BackgroundTask2(writer, 5));
                    // stopped is a static flag, so clearing it affects every StreamReader.
                    StreamReader.stopped = false;
                    // Schedules the reader's worker on pending, then calls onStart on each
                    // listener in list order; each element must be an ActionCallback.
                    connection.pending.schedule(connection.worker);
                    ArrayList clients = connection.listeners;
                    int size = clients.size();
                    int i = 0;
                    while (i < size) {
                        Object client = clients.get(i);
                        i++;
                        ((ActionCallback) client).onStart();
                    }
                } catch (IOException e) {
                    // Both catch blocks behave alike: any failure, including one thrown by an
                    // onStart callback, prints the trace and closes the connection.
                    e.printStackTrace();
                    connection.closeConnection();
                } catch (Exception e) {
                    e.printStackTrace();
                    connection.closeConnection();
                }
                break;
            }
            case 13:
                DeviceConnectionPage page = (DeviceConnectionPage) target;
                // Records when the page was last updated before signalling state 5 to its
                // listener.
                page.lastUpdateTime = System.currentTimeMillis();
                page.listener.setState(5);
                break;
            case 12:
                ScopeDevice scope = (ScopeDevice) target;
                // Only when startAcquisition succeeds is the scope marked ready and its poll
                // restarted; on failure nothing else happens and the thread ends.
                if (ScopeDevice.startAcquisition(scope)) {
                    scope.ready = true;
                    SchedulerHolder h2 = scope.dataListener;
                    // The old timer is stopped and the holder reset before a fresh Timer is
                    // created, on which the new PollTask (kind 4) fires at once and then every
                    // 1000 ms.
                    h2.stop();
                    h2.reset();
                    h2.timer = new Timer();
                    h2.timer.scheduleAtFixedRate(new PollTask(h2, 4), 0L, 1000L);
                    scope.listener.setState(5);
                }

                break;
            case 11: {
                OscilloscopeController controller = (OscilloscopeController) target;

                // Loops while a listener exists and reports isStopping; each pass reads from
                // dataStream while holding controller.lock, then sleeps pollInterval outside the
                // lock.
                while ((controller.listener != null) && controller.listener.isStopping()) {
                    Object lock = controller.lock;
                    // With no lock object the read step is skipped, but the pollInterval sleep
                    // still runs.
                    if (lock != null) {
                        synchronized (lock) {
                            // No capture length set yet: sleep 10 ms and restart the loop,
                            // skipping the pollInterval sleep; continue leaves the synchronized
                            // block and so releases the lock.
                            if (controller.captureLength == 0) {
                                try {
                                    sleep(10L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                continue;
                            }

                            // Mode 2 reads two responses and takes a big-endian 16-bit frame count
                            // from the first two buffer bytes, e.g. bytes 0x01 0x2C give 300; as
                            // frameCount is a short, counts of 0x8000 and up are negative and,
                            // like zero, decode nothing.
                            if (controller.captureMode == 2) {
                                controller.dataStream.verifyAndClear(CommandCodes.f3Code);
                                controller.dataStream.verifyAndClear(CommandCodes.c9Code);
                                controller.frameCount = (short) (((controller.dataStream.buffer[0] & 0xff) << 8)
                                        |
                                        (controller.dataStream.buffer[1] & 0xff));

                                if (controller.frameCount > 0) {
                                    OscilloscopeController.decodeTimedFrames(controller, controller.frameCount);
                                }

                            } else {
                                // Other modes first check the header response, and decode only
                                // when its second byte equals 2.
                                controller.dataStream.verifyAndClear(CommandCodes.a55aCode);
                                if (controller.dataStream.buffer[1] == 2) {
                                    // With the trigger in neither state 1 nor 2, the first
                                    // non-zero flag from response c602 or c603 picks the code
                                    // passed to decodeFastFrames; c603 is queried only when c602's
                                    // first byte is zero.
                                    if (!TriggerController.isState(2) && !TriggerController.isState(1)) {
                                        controller.dataStream.verifyAndClear(CommandCodes.c602Code);
                                        if (controller.dataStream.buffer[0] != 0) {
                                            OscilloscopeController.decodeFastFrames(controller, CommandCodes.a602Code, controller.captureLength);
                                        } else {
                                            controller.dataStream.verifyAndClear(CommandCodes.c603Code);
                                            if (controller.dataStream.buffer[0] != 0) {
                                                OscilloscopeController.decodeFastFrames(controller, CommandCodes.a603Code, controller.captureLength);
                                            }
                                        }
                                    } else {
                                        // In trigger state 1 or 2 both responses are read as
                                        // big-endian 16-bit values, and two-pass decoding runs
                                        // only when both equal 4000.
                                        controller.dataStream.verifyAndClear(CommandCodes.c602Code);
                                        int v2 = ((controller.dataStream.buffer[0] & 0xff) << 8)
                                                | (controller.dataStream.buffer[1] & 0xff);
                                        controller.dataStream.verifyAndClear(CommandCodes.c603Code);
                                        int v1 = ((controller.dataStream.buffer[0] & 0xff) << 8)
                                                | (controller.dataStream.buffer[1] & 0xff);
                                        if ((v2 == 4000) && (v1 == 4000)) {
                                            OscilloscopeController.decodeTwoPass(controller, controller.captureLength);
                                        }

                                    }

                                    // These two reads follow every header whose second byte is 2,
                                    // whichever decoding path ran.
                                    controller.dataStream.verifyString("");
                                    controller.dataStream.verifyString("");
                                    // Rechecked after decoding, since another thread may change
                                    // the listener meanwhile; setSize(9) is signalled after each
                                    // capture handled here.
                                    if ((controller.listener != null) && controller.listener.isStopping()) {
                                        controller.listener.setSize(9);
                                    }
                                }
                            }
                        }
                    }

                    try {
                        sleep(controller.pollInterval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Marks the controller as no longer capturing once the listener is gone or stops
                // reporting isStopping.
                controller.capturing = false;
                break;
            }
            case 10: {
                AccelDevice device = (AccelDevice) target;

                try {
                    // Waits 100 ms before touching and starting the data buffer with 300, then
                    // signals state 5.
                    sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (device.dataBuffer != null) {
                    device.dataBuffer.touch();
                }

                device.dataBuffer.start(300);
                device.listener.setState(5);
            }
            break;
            case 9: {
                HsAccelDevice device = (HsAccelDevice) target;

                try {
                    sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The keep-alive is optional here; state 5 is signalled whether or not it exists.
                if (device.keepAlive != null) {
                    device.keepAlive.start(300);
                }

                device.listener.setState(5);
            }
            break;
            case 8:
                // Same start-up sequence as kind 12, applied to a DeviceInfo2 and its scheduler.
                if (DeviceInfo2.startAcquisition((DeviceInfo2) target)) {
                    ((DeviceInfo2) target).ready = true;
                    SchedulerHolder h = ((DeviceInfo2) target).scheduler;
                    h.stop();
                    h.reset();
                    h.timer = new Timer();
                    h.timer.scheduleAtFixedRate(new PollTask(h, 4), 0L, 1000L);
                    ((DeviceInfo2) target).listener.setState(5);
                }

                break;
            case 7: {
                OscilloscopeDevice d = (OscilloscopeDevice) target;

                // The loop bound comes from getBandValue(8), compared as a double; for each index
                // below it the stored gain index and band mode from settings are reapplied, in
                // index order.
                for (int i = 0; ((double) i) < d.getBandValue(8); ++i) {
                    d.setChannelGain(i, d.settings.maxIndices[i]);
                    d.setBand(i, d.settings.modes[i]);
                }

                // After the channels, the default range is set and voltageScale, if present, sends
                // its settings; only then is the device marked ready and its heartbeat started
                // with 300.
                d.setRange(d.settings.defaultIndex);
                if (d.voltageScale != null) {
                    d.voltageScale.sendSettings();
                }

                ((OscilloscopeDevice) target).ready = true;
                ((OscilloscopeDevice) target).heartbeat.start(300);
                if (((OscilloscopeDevice) target).listener != null) {
                    ((OscilloscopeDevice) target).listener.setState(5);
                }
                break;
            }
            case 6:
                try {
                    sleep(20L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // After an initial 20 ms wait, calls tick on the stream every 10 ms until another
                // thread sets ready; a null stream is skipped on that pass.
                while (!((OscilloscopeScreen) target).ready) {
                    if (((OscilloscopeScreen) target).stream != null) {
                        ((OscilloscopeScreen) target).stream.tick();
                    }

                    try {
                        sleep(10L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 5: {
                CameraController camera = (CameraController) target;
                // Runs until stopped is seen under stopLock; each pass first serves one queued
                // request, and only when none is queued reads data under channelLock.
                while (true) {
                    // waits until no frame is being handled
                    synchronized (camera.frameLock) {
                    }

                    synchronized (camera.stopLock) {
                        if (camera.stopped) {
                            return;
                        }
                    }

                    boolean process;
                    // Queued requests take priority: one IntHolder is removed per pass, its value
                    // picks the action, then the loop sleeps 100 ms and restarts without reading
                    // data.
                    synchronized (camera.listeners) {
                        process = true;
                        if (!camera.listeners.isEmpty()) {
                            IntHolder r = (IntHolder) camera.listeners.get(0);
                            camera.listeners.remove(0);
                            switch (r.value) {
                                case 1:
                                    CameraController.applySettings(camera);
                                    break;
                                case 2:
                                    camera.secondaryBuffer.flush();
                                    break;
                                // Request 3 and any unknown code are removed with no action.
                                case 3:
                                default:
                                    break;
                                case 4:
                                    // Request 4 sends four zero bytes with code 4 and then resets
                                    // the camera's state.
                                    camera.device.sendRequest(new byte[]{0, 0, 0, 0}, 4);
                                    camera.resetState();
                                    break;
                                case 5:
                                    // Request 5 chooses by cachedSize: at 45058 or more it sends
                                    // acks 0 and 1, otherwise two empty requests with code 4.
                                    if (camera.device.commandPacket.cachedSize >= 45058) {
                                        camera.device.sendAck(0);
                                        camera.device.sendAck(1);
                                    } else {
                                        camera.device.sendRequest(new byte[]{}, 4);
                                        camera.device.sendRequest(new byte[]{}, 4);
                                    }
                            }

                            // This sleep runs while camera.listeners is still locked, so threads
                            // adding requests wait up to 100 ms.
                            try {
                                sleep(100L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                    }

                    // Reading happens under channelLock, and the notify at the end wakes one
                    // thread waiting on that lock after every pass, whether or not data was read.
                    synchronized (camera.channelLock) {
                        if (camera.active) {
                            int enabled = 0;

                            // Counts set bits among the low four of channelMask, e.g. mask 0b0101
                            // gives 2 enabled channels; with none enabled nothing is read.
                            for (int i = 0; i < 4; ++i) {
                                if ((camera.settings.channelMask >> i & 1) > 0) {
                                    ++enabled;
                                }
                            }

                            if (enabled > 0) {
                                // Each read sends a code-2 request; the first two reply bytes form
                                // a little-endian length, e.g. 0x10 0x02 give 0x0210 = 528, and a
                                // read of under one byte stops the camera and ends the thread.
                                camera.device.sendRequest(new byte[]{}, 2);
                                int l;
                                if (camera.device.readBulk(camera.device.readBuffer, camera.device.packetSize) < 1) {
                                    l = -1;
                                } else {
                                    l = (camera.device.readBuffer[0] & 255) | ((camera.device.readBuffer[1] & 255) << 8);
                                }

                                if (l == -1) {
                                    camera.stop();
                                    return;
                                }

                                // Sensor mode picks the path: 0 uses readFrame's result, 1 keeps
                                // processing only when bits 8 to 11 of the length are 3 or more
                                // (0x0310 gives 3), 2 calls decodeFrame, and any other mode skips
                                // processing.
                                if (camera.sensorMode == 0) {
                                    process = camera.readFrame(l);
                                } else if (camera.sensorMode == 1) {
                                    int arg = (l >> 8) & 0xf;
                                    if (arg < 3) {
                                        process = false;
                                    }
                                } else if (camera.sensorMode == 2) {
                                    decodeFrame();
                                } else {
                                    process = false;
                                }
                            } else {
                                process = false;
                            }
                        } else {
                            process = false;
                        }

                        // After a processed frame with flagEnabled, levels[0] is scaled by 1.25
                        // whenever readStatus returns true, e.g. 200 becomes 250.
                        if (process) {
                            if (camera.flagEnabled) {
                                if (camera.device.readStatus(camera.levels, camera.offsets)) {
                                    camera.levels[0] = (int) ((double) camera.levels[0] * 1.25D);
                                }
                            }
                        }

                        camera.channelLock.notify();
                    }

                    // Each pass ends with a 3 ms pause outside all locks, in every sensor mode.
                    if (camera.sensorMode == 0) {
                        try {
                            sleep(3L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            sleep(3L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            case 4: {
                UdpClient receiver = (UdpClient) target;
                receiver.running = true;
                byte[] buf = new byte[1024];

                try {
                    // getByAddress throws UnknownHostException unless buffer is 4 or 16 bytes
                    // long, which ends setup through the catch below.
                    InetAddress.getByAddress(receiver.buffer);
                    int attempts = 0;

                    // probes ports upwards until one has no listener
                    while (attempts < 10000) {
                        // A successful connect means the port is taken, so the port advances; an
                        // IOException ends probing at the current port by forcing attempts to
                        // 10000, and any other exception also advances the port.
                        try {
                            (new Socket(InetAddress.getByName(""), receiver.port)).close();
                        } catch (IOException e) {
                            attempts = 10000;
                            continue;
                        } catch (Exception e) {
                        }

                        ++receiver.port;
                    }

                    // Binds the chosen port on all interfaces with a 1024-byte receive buffer, the
                    // same size as the packet buffer.
                    receiver.socket = new DatagramSocket(receiver.port,
                            InetAddress.getByName("0.0.0.0"));
                    receiver.socket.setReceiveBufferSize(1024);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Without a socket there is nothing to receive, so the loop below does not run.
                    receiver.running = false;
                }

                while (receiver.running) {
                    try {
                        // A fresh packet over the same 1024-byte buf each pass; DatagramSocket
                        // truncates longer datagrams to fit.
                        receiver.packet = new DatagramPacket(buf, 1024);
                        if (receiver.socket != null) {
                            receiver.socket.receive(receiver.packet);
                        }

                        // With a null socket, receive is skipped and the packet has no address, so
                        // the pass does nothing.
                        if (receiver.packet.getAddress() != null) {
                            String sender = receiver.packet.getAddress().toString();
                            String local = AccessChecker.getLocalAddress();
                            // Drops datagrams whose sender matches this device's address;
                            // substring(1) removes the leading character of the address text
                            // before comparing.
                            boolean isMine = !local.equals("") && (local.equals(sender.substring(1)));
                            if (isMine) {
                                continue;
                            }

                            int rxLen = receiver.packet.getLength();
                            if (rxLen >= 1) {
                                // Only the received length is passed to owner.write; buf is
                                // overwritten by the next receive.
                                receiver.owner.write(buf, rxLen);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception, including receive failing on a socket closed by another
                        // thread, ends the loop.
                        receiver.running = false;
                    }
                }

                return;
            }
            case 3: {
                ConnectionHandler reader = (ConnectionHandler) target;
                boolean active = true;

                // Blocking read loop: positive counts go to callback, a negative count (end of
                // stream) clears running, and zero just reads again; running is re-read each pass
                // so another thread can stop the loop.
                do {
                    try {
                        int rxLen = reader.input.read(reader.readBuffer);
                        if (rxLen >= 1) {
                            if (reader.callback != null) {
                                reader.callback.write(reader.readBuffer, rxLen);
                            }
                        } else if (rxLen < 0) {
                            reader.running = false;
                        }

                        active = reader.running;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        reader.running = false;
                        break;
                    }
                } while (active);

                // flush runs once after the loop, whether it ended at end of stream, on an
                // exception, or because running was cleared.
                if (reader.callback != null) {
                    reader.callback.flush();
                }

                return;
            }
            case 2: {
                ToneGenerator2 g = (ToneGenerator2) target;

                try {
                    // The arguments are, in order, stream type, a 48000 Hz sample rate, channel
                    // configuration, encoding, a 96000-byte buffer and mode.
                    g.audioTrack = new AudioTrack(3, 48000, 4,
                            2, 96000, 1);
                    int n = 0;

                    while (!g.stopped) {
                        if (App.isShutdown()) {
                            g.stop();
                            return;
                        }

                        // channelCount counts down the buffers still to write: -1 means no limit,
                        // otherwise it is decremented each pass and playback stops once it was
                        // already 0, e.g. 2 allows two more buffers.
                        int remaining = g.channelCount;
                        if (remaining != -1) {
                            g.channelCount = remaining - 1;
                            if (remaining == 0) {
                                g.stop();
                                return;
                            }
                        }

                        // fillSamples receives the running buffer index, and play is called once,
                        // after the first buffer (index 0) has been written.
                        int index = n++;
                        g.fillSamples(index);
                        g.audioTrack.write(g.pcmBytes, 0, g.pcmBytes.length);
                        if (index == 0) {
                            g.audioTrack.play();
                        }
                    }

                    return;
                } catch (Exception e) {
                    return;
                } catch (OutOfMemoryError e) {
                    return;
                }
            }
            case 1:
                try {
                    LeakDetectorDialog dialog = (LeakDetectorDialog) target;
                    int bufferSize = dialog.controller.getSize();
                    double res = com.mideto.hscope.MainActivity.getInstance().scopeState.sampleRate / 2.0D;
                    int n = dialog.controller.getSize();
                    int preset = PrefsStore.getInt2("ALDF", 5);
                    // Maps the preset frequency to a bin as frequency × size ÷ (sampleRate / 2),
                    // e.g. 1000 Hz with size 1024 at 48000 Hz gives 1024000 / 24000 = 42.
                    dialog.frequencyIndex = (int) (LeakDetectorDialog.frequencies[preset] * (double) n / res);
                    // An index at or beyond the buffer size shows ERR in red instead of starting
                    // updates.
                    if (dialog.frequencyIndex < bufferSize) {
                        // Every 100 ms posts a TaskDispatcher (kind 11) for this thread to the
                        // main looper, until the dialog is dismissed or the app shuts down.
                        while (true) {
                            if (dialog.dismissed) {
                                return;
                            }

                            sleep(100L);
                            if (App.isShutdown()) {
                                return;
                            }

                            (new Handler(Looper.getMainLooper())).post(new TaskDispatcher(this, 11));
                        }
                    }

                    dialog.amplitudeView.setText("ERR");
                    dialog.amplitudeView.setTextColor(Color.rgb(200, 0, 0));
                    return;
                } catch (Exception e) {
                    return;
                } catch (OutOfMemoryError e) {
                    return;
                }
            case 0: {
                MainObserver observer = (MainObserver) target;
                while (true) {
                    // Each 300 ms pass refreshes the observer when any flag is set, and stops the
                    // scope config when it is in state 1 while flag bit 0 is clear; the state is
                    // rechecked under this thread's monitor before stop.
                    if (observer.flags != 0) {
                        observer.refresh();
                    }

                    if (observer.scopeConfig.state == 1) {
                        int flags = observer.flags;
                        if ((flags & 1) == 0) {
                            synchronized (this) {
                                if (observer.scopeConfig.state == 1) {
                                    observer.scopeConfig.stop();
                                }
                            }
                        }
                    }

                    try {
                        sleep(300L, 0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reads one batch of interleaved samples for the enabled channels into the camera's channel
     * arrays, then runs them through the processor's traces and trigger detector; the kind 5 loop
     * calls it while holding channelLock.
     */
    public void decodeFrame() {
        CameraController camera = (CameraController) target;
        short[] channel0 = camera.channels[0].samples;
        short[] channel1 = camera.channels[1].samples;
        short[] channel2 = camera.channels[2].samples;
        short[] channel3 = camera.channels[3].samples;
        DeviceSettings settings = camera.settings;

        int count = 0;
        for (int i = 0; i < 4; i++) {
            if ((settings.channelMask >> i & 1) > 0) {
                count++;
            }
        }

        // three enabled channels are transferred as four
        if (count == 3) {
            count = 4;
        }

        short[][] buffers = new short[count][];
        int index = 0;
        // Buffers are filled in channel order; with count 4 every channel is included, e.g. mask
        // 0b1011 gives buffers for channels 0, 1, 2 and 3.
        for (int i = 0; i < 4; i++) {
            if ((settings.channelMask >> i & 1) > 0 || count == 4) {
                if (i == 0) {
                    buffers[index] = channel0;
                } else if (i == 1) {
                    buffers[index] = channel1;
                } else if (i == 2) {
                    buffers[index] = channel2;
                } else if (i == 3) {
                    buffers[index] = channel3;
                }
                index++;
            }
        }

        // A readIndex of 1 counts as 0 when computing the new readIndex.
        int buffered = settings.readIndex;
        if (buffered == 1) {
            buffered = 0;
        }

        // The write pointer is the upper 16 bits of readCounter, and the available count is its
        // distance ahead of elapsed modulo 65536, e.g. pointer 100 with elapsed 65500 gives 100 +
        // 65536 − 65500 = 136.
        int writePointer = (int) camera.device.readCounter() >> 16 & 0xffff;
        long position = writePointer;
        long available;
        if (position >= settings.elapsed) {
            available = position - settings.elapsed;
        } else {
            available = writePointer + 65536 - settings.elapsed;
        }

        int pending = (int) available;
        // Rounds down to whole sample sets across channels, e.g. 138 with count 4 becomes 136.
        int length = pending - pending % count;
        int read;
        if (length > 1) {
            // State 1 resynchronises instead of reading: it clears the state and moves elapsed to
            // the current pointer, dropping the backlog.
            if (settings.state != 1) {
                // One read is capped at 4096 samples per channel; the end pointer becomes elapsed
                // plus the cap, wrapped by 65535.
                int limit = 4096 * count;
                if (length > limit) {
                    writePointer = (int) (settings.elapsed + limit);
                    if (writePointer > 65535) {
                        writePointer -= 65535;
                    }
                    length = limit;
                }

                // With an odd length one sample per channel is held back, e.g. count 1 and length
                // 7 reads 6, and elapsed stops one short of the pointer.
                int odd = length % 2;
                camera.device.sendRequest(new byte[]{}, 4);
                int perChannel = length / count - odd;
                read = camera.device.readSamples(buffers, count, perChannel * count);
                if (settings.elapsed > 65535L) {
                    settings.elapsed -= 65535L;
                }
                // elapsed moves to the end pointer less any held-back sample, and readIndex grows
                // by the samples read per channel, capped at 4096 below.
                settings.elapsed = writePointer - odd;
                settings.readIndex = buffered + perChannel;
            } else {
                settings.state = 0;
                settings.elapsed = position;
                read = 0;
            }
        } else {
            read = 0;
        }

        // sampleCount is per channel: the total read divided by count.
        int samples = read / count;
        if (camera.settings.readIndex > 4096) {
            camera.settings.readIndex = 4096;
        }

        camera.sampleCount = samples;

        AudioEncoder s = camera.processor;
        // Processing runs only when channel 0 of the processor's controller holds at least one
        // sample; channels 2 and 3 are handled only when channelCount exceeds 2.
        if (s.controller.channels[0].writePos >= 1) {
            s.traces[0].resetAccumulators();
            s.traces[1].resetAccumulators();
            if (s.channelCount > 2) {
                s.traces[2].resetAccumulators();
                s.traces[3].resetAccumulators();
            }

            s.triggerDetector.loadSettings();
            s.sampleCount = s.controller.channels[0].writePos;
            short[] array0 = s.controller.channels[0].samples;
            short[] array1 = s.controller.channels[1].samples;
            short[] array2 = s.controller.channels[2].samples;
            short[] array3 = s.controller.channels[3].samples;
            int k = 0;
            int j = 0;

            // A NullPointerException anywhere in the loop or the later steps silently abandons the
            // rest of this batch; values already written stay in place.
            try {
                while (k < s.sampleCount) {
                    // Each raw sample is centred by subtracting 128, e.g. 200 becomes 72, kept in
                    // raw and scaled through computeSample; the trigger detector sees the scaled
                    // sample of the channel at TriggerController.instance.index.
                    s.sample = (short) (array0[k] - 128);
                    s.scaled[0][j] = s.traces[0].computeSample(s.sample);
                    s.raw[0][j] = s.sample;
                    s.sample = (short) (array1[k] - 128);
                    s.scaled[1][j] = s.traces[1].computeSample(s.sample);
                    s.raw[1][j] = s.sample;
                    if (s.channelCount > 2) {
                        s.sample = (short) (array2[k] - 128);
                        s.scaled[2][j] = s.traces[2].computeSample(s.sample);
                        s.raw[2][j] = s.sample;
                        s.sample = (short) (array3[k] - 128);
                        s.scaled[3][j] = s.traces[3].computeSample(s.sample);
                        s.raw[3][j] = s.sample;
                    }

                    s.triggerDetector.processSample(s.scaled[TriggerController.instance.index][j]);
                    ++k;
                    ++j;
                }

                // Statistics are computed over sampleCount only after every sample is fed, then
                // setSize(9) is signalled when the listener isStopping and the trigger is ready.
                s.traces[0].computeStats(s.sampleCount);
                s.traces[1].computeStats(s.sampleCount);
                if (s.channelCount > 2) {
                    s.traces[2].computeStats(s.sampleCount);
                    s.traces[3].computeStats(s.sampleCount);
                }

                if ((s.listener != null) && s.listener.isStopping() &&
                        s.triggerDetector.isReady()) {
                    s.listener.setSize(9);
                }

                // autoAdjustBand runs with 6 for each active trace once its statistics are final.
                SoundEngine.autoAdjustBand(s, s.traces[0], 6);
                SoundEngine.autoAdjustBand(s, s.traces[1], 6);
                if (s.channelCount > 2) {
                    SoundEngine.autoAdjustBand(s, s.traces[2], 6);
                    SoundEngine.autoAdjustBand(s, s.traces[3], 6);
                }
            } catch (NullPointerException e) {
            }
        }
    }

    /**
     * Fixes kind 0, the observer loop, and names the thread.
     */
    public TaskThread(MainObserver observer) {
        super("AutoService");
        this.kind = 0;
        this.target = observer;
    }
}
