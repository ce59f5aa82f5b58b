/*
 * Implements a single Runnable that performs one of thirty jobs: cases 0 through 28, plus a
 * default. The integer task id picks the job, and run() casts the stored target to the type that
 * job expects before calling into it. An id paired with the wrong target type therefore fails with
 * ClassCastException when the task runs. The jobs include UI refreshes, device polls that repost
 * themselves through a task queue, blocking UDP receive loops that reassemble frames, saving
 * channel buffers to a file, sharing a file as a PDF, and forwarding fragment strict-mode
 * violations. Instances share no state with each other, and the violation field is read only by
 * the policy-listener job.
 */
package com.mideto;

import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.activity.ComponentDialog;
import androidx.activity.FullyDrawnReporter;
import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.core.content.FileProvider;
import androidx.fragment.app.strictmode.FragmentStrictMode;
import androidx.fragment.app.strictmode.Violation;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.ScopeFragment;
import com.mideto.hscope.jnia;
import com.mideto.hscope.ui.ChannelAutomotiveView;
import com.mideto.hscope.ui.ChannelDigitalView;
import com.mideto.hscope.ui.ChannelScopeView;
import com.mideto.hscope.ui.Probes_List;
import com.mideto.hscope.ui.SignalProgressView;
import com.wit.witsdk.modular.sensor.device.DeviceModel;
import com.wit.witsdk.modular.sensor.modular.connector.modular.bluetooth.BluetoothSPP;
import com.wit.witsdk.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TaskDispatcher implements Runnable {
    /**
     * Selects the branch in run(); values 0 to 28 have their own case, and any other value,
     * negatives included, runs pollAccelerometer.
     */
    public final int taskId;
    /**
     * Cast inside each job to the type that job needs; for updateAmplitude it is a TaskThread
     * whose own target is the dialog.
     */
    public final Object target;
    /**
     * Set only by the policy constructor and read only by runPolicyListener; it stays null for the
     * other constructors.
     */
    private Violation violation;

    /**
     * Nothing checks that the id matches the target's type until run() performs the cast.
     */
    public TaskDispatcher(Object target, int taskId) {
        this.taskId = taskId;
        this.target = target;
    }

    /**
     * The violation is kept for the policy's listener; running this task only invokes that listener,
     * never rethrows the violation.
     */
    public TaskDispatcher(FragmentStrictMode.Policy policy, Violation violation) {
        this.taskId = 12;
        this.target = policy;
        this.violation = violation;
    }

    /**
     * Builds task 13 with the violation as target; running it throws that violation on whichever
     * thread runs the task.
     */
    public TaskDispatcher(String functionNameLocalVariable, Violation violation) {
        this.taskId = 13;
        this.target = violation;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0:
                updateStatus();
                break;
            case 1:
                flushSamples();
                break;
            case 2:
                saveChannels();
                break;
            case 3:
                waitAndConnect();
                break;
            case 4:
                finishAutomotiveLoad();
                break;
            case 5:
                showDigitalChannels();
                break;
            case 6:
                finishScopeLoad();
                break;
            case 7:
                invalidateMenu();
                break;
            case 8:
                runDialogCallback();
                break;
            case 9:
                runComputation();
                break;
            case 10:
                notifyEntries();
                break;
            case 11:
                updateAmplitude();
                break;
            case 12:
                runPolicyListener();
                break;
            case 13:
                throwViolation();
                break;
            case 14:
                reportFullyDrawnIfReady();
                break;
            case 15:
                requestPairing();
                break;
            case 16:
                receiveUdpFrames();
                break;
            case 17:
                notifyConnectionCallback();
                break;
            case 18:
                askBattery();
                break;
            case 19:
                receiveUdpPackets();
                break;
            case 20:
                scrollToLastProbe();
                break;
            case 21:
                dispatchPauseStop();
                break;
            case 22:
                checkSource();
                break;
            case 23:
                shareFile();
                break;
            case 24:
                startSystem();
                break;
            case 25:
                initSession();
                break;
            case 26:
                informButtons();
                break;
            case 27:
                startDeviceAcquisition();
                break;
            case 28:
                pollScope();
                break;
            default:
                pollAccelerometer();
        }
    }

    private void pollAccelerometer() {
        AccelerometerDevice accelerometerDevice = (AccelerometerDevice) this.target;
        // Work happens only while listener.isStopping() returns true; otherwise the task returns
        // without flushing or reposting, which ends the polling chain.
        if (!accelerometerDevice.listener.isStopping()) {
            return;
        }
        // Raises this thread to nice value -20, the highest priority Linux scheduling allows,
        // before the sample flush.
        Process.setThreadPriority(-20);
        accelerometerDevice.flushSamples();
        // Acquisition is checked again after the flush; the task reposts itself only while
        // acquiring, so stopping ends the loop.
        if (accelerometerDevice.listener.isStopping()) {
            // Scheduling happens under the device lock, so it is serialized with other code that
            // takes the same lock.
            synchronized (accelerometerDevice.lock) {
                accelerometerDevice.taskQueue.schedule(accelerometerDevice.mainTask);
            }
        }
    }

    private void pollScope() {
        ScopeDevice2 scopeDevice2 = (ScopeDevice2) this.target;
        // Set before the branch, so both paths below run at this priority.
        Process.setThreadPriority(-20);
        // While acquiring is set, the poll hands over to canStart and does not reschedule itself.
        if (scopeDevice2.acquiring) {
            scopeDevice2.canStart();
            return;
        }
        scopeDevice2.listener.calibration.drainQueue();
        // A lost connection stops the repost, so polling ends until something schedules pollTask
        // again.
        if (scopeDevice2.listener.isConnected()) {
            scopeDevice2.taskQueue.schedule(scopeDevice2.pollTask);
        }
    }

    private void startDeviceAcquisition() {
        ((ScopeController5) this.target).startAcquisition();
    }

    private void informButtons() {
        ScopeFragment scopeFragment = (ScopeFragment) this.target;
        // The panel is only ever shown here, and only when the device is not stopping; no branch
        // hides it.
        if (!scopeFragment.device.isStopping()) {
            scopeFragment.setChannelPanelVisible(true);
        }
    }

    private void initSession() {
        Session session = (Session) this.target;
        // the constructor publishes the instance through TriggerController.instance
        new TriggerController(session, 147556);
        session.triggerController = TriggerController.instance;
        session.callback = session.new Callback();
        // Takes the buffer manager from the running activity, so MainActivity.getInstance() must
        // be non-null when this task runs or a NullPointerException is thrown.
        session.bufferManager = MainActivity.getInstance().bufferManager;
        session.eventCollector = new EventCollector();
        session.audioPlayer = new AudioPlayer2(session);
        session.toneAlarm = new ToneAlarm();
        session.rateAnalyzer = new RateAnalyzer();
        // The flag is set last, after every component has been assigned.
        session.initialized = true;
    }

    private void notifyEntries() {
        ArrayList<ActionCallback2> arrayList = ((DataLogger) ((AxisChangeListener) this.target).owner).entries;
        // The size is read once, so entries appended by an onCancel callback are not visited in
        // this pass.
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            arrayList.get(i).onCancel();
        }
    }

    private void startSystem() {
        UsbScopeDevice usbScopeDevice = (UsbScopeDevice) this.target;
        // Waits in 50 ms steps until parameter 1561 reads as 1 and scopeState exists and is ready.
        // While App.isShutdown() is true the parameter counts as 0, so the loop then continues
        // until the activity instance is gone.
        while (MainActivity.getInstance() != null && ((App.isShutdown() ? 0 : (int) MainActivity.getInstance().readParameter(1561)) != 1 || MainActivity.getInstance().scopeState == null || !MainActivity.getInstance().scopeState.ready)) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                // An interrupt is printed and the wait goes on; Thread.sleep clears the interrupt
                // flag when it throws, so interruption does not end the loop.
                e.printStackTrace();
            }
        }
        // Second phase, in 20 ms steps, until the scope state holds a device, because the check
        // below dereferences scopeState.device.
        while (MainActivity.getInstance() != null && (MainActivity.getInstance().scopeState == null || MainActivity.getInstance().scopeState.device == null)) {
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
        }
        // If the activity instance became null during the waits, polling is not started.
        if (!App.isShutdown() && MainActivity.getInstance() != null && !MainActivity.getInstance().scopeState.device.isStopping()) {
            usbScopeDevice.startPolling();
        }
    }

    private void shareFile() {
        File file = (File) this.target;
        // The share label titles the chooser dialog.
        String string = App.appContext.getResources().getString(R.string.share);
        String basePath = FileUtils.basePath;
        // The authority string must match a provider declared for the app; FileProvider throws
        // IllegalArgumentException for a file outside that provider's configured paths.
        Uri extractUriFromFile = FileProvider.getUriForFile(App.appContext, "com.mideto.hscope.provider", file);
        if (extractUriFromFile != null) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            // Flag value 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app
            // read the content URI.
            intent.addFlags(1);
            // The file is advertised as a PDF whatever its name or contents.
            intent.setDataAndType(extractUriFromFile, "application/pdf");
            intent.putExtra("android.intent.extra.STREAM", extractUriFromFile);
            // Launched from the current activity instance, so that instance must exist when this
            // runs.
            MainActivity.getInstance().startActivity(Intent.createChooser(intent, string));
        }
    }

    /**
     * The getClass() call has no effect other than throwing NullPointerException when
     * progressListener is null.
     */
    private void checkSource() {
        ((UriRequestBody) this.target).progressListener.getClass();
    }

    /**
     * ComponentDialog routes this through its OnBackPressedDispatcher, so registered back
     * callbacks run first.
     */
    private void runDialogCallback() {
        ((ComponentDialog) this.target).onBackPressed();
    }

    /**
     * Passes null for both arguments, so any onPair reached through this task must accept nulls.
     */
    private void requestPairing() {
        ((PairCallback) this.target).onPair(null, null);
    }

    /**
     * Asks the activity to recreate its options menu the next time it is prepared.
     */
    private void invalidateMenu() {
        ((ComponentActivity) this.target).invalidateOptionsMenu();
    }

    private void askBattery() {
        DeviceModel deviceModel = (DeviceModel) this.target;
        // Ten rounds 500 ms apart, so the task keeps its thread busy for roughly five seconds
        // whatever the registers hold.
        for (int i = 0; i < 10; i++) {
            StringUtils.isEmpty(deviceModel.getDeviceData("72"));
            String register2E = deviceModel.getDeviceData("2E");
            String register2F = deviceModel.getDeviceData("2F");
            if (!StringUtils.isEmpty(register2E)) {
                StringUtils.isEmpty(register2F);
            }
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void finishAutomotiveLoad() {
        ChannelAutomotiveView channelAutomotiveView = (ChannelAutomotiveView) this.target;
        // Cleared before updateLayoutForMode, so the layout update already sees loading as false.
        channelAutomotiveView.loading = false;
        channelAutomotiveView.updateLayoutForMode();
    }

    private void finishScopeLoad() {
        ChannelScopeView channelScopeView = (ChannelScopeView) this.target;
        // Same order as the automotive view: the flag is cleared before the layout update reads
        // it.
        channelScopeView.loadStarted = false;
        channelScopeView.updateLayoutForMode();
    }

    private void showDigitalChannels() {
        ChannelDigitalView channelDigitalView = (ChannelDigitalView) this.target;
        // Visible and refreshed only while the channel data is running; otherwise GONE, which also
        // removes the view from layout.
        if (channelDigitalView.channelData.running) {
            channelDigitalView.setVisibility(View.VISIBLE);
            channelDigitalView.refreshChannels();
        } else {
            channelDigitalView.setVisibility(View.GONE);
        }
        // Cleared on both paths, marking the pending update as handled.
        channelDigitalView.dirty = false;
    }

    private void updateAmplitude() {
        LeakDetectorDialog leakDetectorDialog = (LeakDetectorDialog) ((TaskThread) this.target).target;
        // Truncates to two decimals. A level of 12.3456 gives (int)1234.56 = 1234, then 12.34;
        // truncation is toward zero, so -12.3456 gives -12.34. frequencyIndex must lie within
        // levels.
        double round = ((int) (leakDetectorDialog.controller.levels[leakDetectorDialog.frequencyIndex] * 100.0F)) / 100.0;
        String str = round + " dB";
        ((LeakDetectorDialog) ((TaskThread) this.target).target).amplitudeView.setText(str);
        SignalProgressView signalProgressView = ((LeakDetectorDialog) ((TaskThread) this.target).target).amplitudeView;
        // Stores the value and widens the recorded minimum and maximum so that the range includes
        // it.
        signalProgressView.value = round;
        if (round > signalProgressView.maxValue) {
            signalProgressView.maxValue = round;
        }
        if (round < signalProgressView.minValue) {
            signalProgressView.minValue = round;
        }
        // invalidate schedules a redraw; like setText above, it must be called on the UI thread.
        signalProgressView.invalidate();
    }

    private void scrollToLastProbe() {
        Probes_List probesList = (Probes_List) this.target;
        // Selects the last row: with 5 items the selection is index 4, and an empty adapter gives
        // -1.
        probesList.setSelection(probesList.adapter.getCount() - 1);
    }

    private void notifyConnectionCallback() {
        ApiCallback2 apiCallback2 = ((ScopeConnection3) this.target).callback;
        // With no callback set, the task does nothing.
        if (apiCallback2 != null) {
            apiCallback2.refresh();
        }
    }

    private void runPolicyListener() {
        FragmentStrictMode.Policy policy = (FragmentStrictMode.Policy) this.target;
        FragmentStrictMode.Policy defaultPolicy = FragmentStrictMode.INSTANCE.getDefaultPolicy();
        // The stored violation reaches the policy's listener on whatever thread runs this task.
        policy.getListener$fragment_release().onViolation(violation);
    }

    private void throwViolation() {
        Violation violation = (Violation) this.target;
        FragmentStrictMode.Policy defaultPolicy = FragmentStrictMode.INSTANCE.getDefaultPolicy();
        // Violation is a RuntimeException, so it leaves run() undeclared and propagates to the
        // executor running the task.
        throw violation;
    }

    private void saveChannels() {
        SignalWriter signalWriter = (SignalWriter) this.target;
        // The saving message appears before any file work starts.
        MainActivity.updateDrawRect(R.string.saving, 1, 4, null);
        FileOutputStream fileOutputStream = null;
        boolean saved = false;
        try {
            try {
                // Opening creates or truncates the output file; a failure here jumps to the catch
                // with saved still false.
                fileOutputStream = new FileOutputStream(signalWriter.request.outputFile);
                ChannelStream channelStream = new ChannelStream(fileOutputStream);
                // Progress steps 1 to 4 advance before each channel slot whether or not that
                // channel is selected; channels 0 to 3 come from the native buffers.
                MainActivity.notifyIndexChanged(1);
                if (signalWriter.request.hasChannel(0)) {
                    signalWriter.request.getClass();
                    channelStream.writeBuffer(jnia.getBuffer(0));
                }
                MainActivity.notifyIndexChanged(2);
                if (signalWriter.request.hasChannel(1)) {
                    signalWriter.request.getClass();
                    channelStream.writeBuffer(jnia.getBuffer(1));
                }
                MainActivity.notifyIndexChanged(3);
                if (signalWriter.request.hasChannel(2)) {
                    signalWriter.request.getClass();
                    channelStream.writeBuffer(jnia.getBuffer(2));
                }
                MainActivity.notifyIndexChanged(4);
                if (signalWriter.request.hasChannel(3)) {
                    signalWriter.request.getClass();
                    channelStream.writeBuffer(jnia.getBuffer(3));
                }
                // Closed before saved is set, so a failure while closing also counts as not saved.
                channelStream.close();
                saved = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            // Runs on every path, so the file stream is released even when a write throws.
            FileUtils.closeQuietly(fileOutputStream);
        }
        // The UI refresh runs whether or not the save succeeded.
        MainActivity.refreshUi();
        // The writer's own job runs on a new thread only after the file is written and closed.
        if (saved) {
            new Thread(signalWriter).start();
        }
    }

    private void dispatchPauseStop() {
        ProcessLifecycleOwner processLifecycleOwner = (ProcessLifecycleOwner) this.target;
        // Pause is dispatched before stop, matching the Lifecycle order of ON_PAUSE then ON_STOP;
        // each call itself decides whether its event is due.
        processLifecycleOwner.dispatchPauseIfNeeded$lifecycle_process_release();
        processLifecycleOwner.dispatchStopIfNeeded$lifecycle_process_release();
    }

    private void reportFullyDrawnIfReady() {
        FullyDrawnReporter fullyDrawnReporter = (FullyDrawnReporter) this.target;
        // Reports once, when reporting has not happened yet.
        synchronized (fullyDrawnReporter) {
            if (!fullyDrawnReporter.isFullyDrawnReported()) {
                fullyDrawnReporter.fullyDrawnReported();
            }
        }
    }

    private void runComputation() {
        ComputableLiveData computableLiveData = (ComputableLiveData) this.target;
        // The library's own refresh: recomputes while invalidated and posts only the last value.
        computableLiveData.refreshRunnable.run();
    }

    private void updateStatus() {
        PollingScheduler pollingScheduler = (PollingScheduler) this.target;
        // The host is checked outside the lock and read again inside it, so a host cleared in
        // between is caught before use.
        SoundEngine soundEngine = pollingScheduler.host;
        if (soundEngine == null) {
            return;
        }
        synchronized (soundEngine.lock) {
            OscilloscopeController soundOutput = pollingScheduler.host;
            if (soundOutput != null) {
                // Runs the status task inline on this thread while still holding the engine lock,
                // rather than starting a new thread.
                new ThreadTask(soundOutput, 1).run();
            }
        }
    }

    private void flushSamples() {
        AudioPlayer2 audioPlayer2 = (AudioPlayer2) this.target;
        AudioPlayer audioPlayer = audioPlayer2.track;
        if (audioPlayer != null) {
            // Only the buffer at currentBuffer is played in this call; the index advances below.
            SampleBuffer2 sampleBuffer2 = audioPlayer2.buffers[audioPlayer2.currentBuffer];
            short[] share;
            // Reset and copy happen under the buffer's monitor, so a writer synchronized on the
            // same buffer cannot interleave; the copy lets the blocking write below run without
            // holding that lock.
            synchronized (sampleBuffer2) {
                sampleBuffer2.position = 0;
                sampleBuffer2.count = 0;
                share = Arrays.copyOf(sampleBuffer2.buffer, sampleBuffer2.buffer.length);
            }
            int minBufferSize = audioPlayer2.minBufferSize;
            // Writes minBufferSize samples from the start of the copy, so minBufferSize must not
            // exceed the buffer length.
            audioPlayer.track.write(share, 0, minBufferSize);
        }
        // The index advances even when no track exists; with three buffers it goes 0, 1, 2, then
        // wraps from 3 back to 0.
        audioPlayer2.currentBuffer++;
        if (audioPlayer2.currentBuffer == audioPlayer2.buffers.length) {
            audioPlayer2.currentBuffer = 0;
        }
    }

    private void receiveUdpFrames() {
        DataBlock dataBlock = (DataBlock) this.target;
        int index = DataBlock.defaultIndex;
        dataBlock.running = true;
        // The receive buffer is sized by the port field, which also caps how many bytes one frame
        // may gather.
        byte[] buffer = new byte[dataBlock.port];
        DatagramPacket datagramPacket = new DatagramPacket(buffer, buffer.length);
        dataBlock.socket = null;
        try {
            // Binds a UDP socket to the local port number held in channelIndex; a bind failure
            // raises SocketException and skips the loop.
            dataBlock.socket = new DatagramSocket(dataBlock.channelIndex);
            int readCount = 0;
            // running is checked only between packets, so a blocked receive returns only when a
            // packet arrives or the socket fails, for example when closed from another thread.
            while (dataBlock.running) {
                dataBlock.socket.receive(datagramPacket);
                int length = datagramPacket.getLength();
                // Packets under two bytes are dropped, which also keeps the end-marker indexes
                // below valid.
                if (length < 2) {
                    continue;
                }
                // two 0xFF bytes at the start of a packet open a frame, at its end they close it
                if ((buffer[0] & 255) == 255 && (buffer[1] & 255) == 255) {
                    // A start marker while a frame is still open hands over the unfinished frame
                    // with the bytes gathered so far.
                    if (dataBlock.frame != null) {
                        dataBlock.buffer.markReadyWithLength(readCount);
                    }
                    byte[] assemble = dataBlock.buffer.acquireFree();
                    dataBlock.frame = assemble;
                    // With no free slot the frame stays null, so continuation packets are dropped
                    // until the next start marker; readCount still records the length.
                    if (assemble == null) {
                        readCount = length;
                        continue;
                    }
                    System.arraycopy(buffer, 0, assemble, 0, length);
                    readCount = length;
                } else {
                    // A continuation is kept only when a frame is open and the total stays within
                    // both the receive size and the slot size. For example, with 100 bytes held, a
                    // 50-byte packet is appended at offset 100 when both limits are at least 150.
                    if (datagramPacket.getLength() + readCount > dataBlock.port || dataBlock.frame == null || datagramPacket.getLength() + readCount > dataBlock.buffer.bufferSize) {
                        continue;
                    }
                    System.arraycopy(buffer, 0, dataBlock.frame, readCount, length);
                    readCount += length;
                }
                // A packet that both starts and ends with 0xFF 0xFF forms a whole frame on its own
                // and is marked ready at once.
                if ((buffer[length - 2] & 255) == 255 && (buffer[length - 1] & 255) == 255) {
                    dataBlock.buffer.markReadyWithLength(readCount);
                    dataBlock.frame = null;
                    readCount = 0;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (Throwable th) {
            th.printStackTrace();
        }
        // Closed after the loop ends, on normal exit and after an exception alike.
        if (dataBlock.socket != null) {
            dataBlock.socket.close();
        }
    }

    private void receiveUdpPackets() {
        PacketBuffer packetBuffer = (PacketBuffer) this.target;
        // Same frame assembly as receiveUdpFrames, applied to a PacketBuffer target; changes to
        // the framing rules apply to both loops.
        int offset = PacketBuffer.DEFAULT_OFFSET;
        packetBuffer.running = true;
        byte[] buffer = new byte[packetBuffer.port];
        DatagramPacket datagramPacket = new DatagramPacket(buffer, buffer.length);
        packetBuffer.socket = null;
        try {
            packetBuffer.socket = new DatagramSocket(packetBuffer.channelIndex);
            int readCount = 0;
            while (packetBuffer.running) {
                packetBuffer.socket.receive(datagramPacket);
                int length = datagramPacket.getLength();
                if (length < 2) {
                    continue;
                }
                // two 0xFF bytes at the start of a packet open a frame, at its end they close it
                if ((buffer[0] & 255) == 255 && (buffer[1] & 255) == 255) {
                    if (packetBuffer.frame != null) {
                        packetBuffer.buffer.markReadyWithLength(readCount);
                    }
                    byte[] assemble = packetBuffer.buffer.acquireFree();
                    packetBuffer.frame = assemble;
                    if (assemble == null) {
                        readCount = length;
                        continue;
                    }
                    System.arraycopy(buffer, 0, assemble, 0, length);
                    readCount = length;
                } else {
                    // Same limits as the other loop: an open frame, and a total within both the
                    // receive size and the slot size.
                    if (datagramPacket.getLength() + readCount > packetBuffer.port || packetBuffer.frame == null || datagramPacket.getLength() + readCount > packetBuffer.buffer.bufferSize) {
                        continue;
                    }
                    System.arraycopy(buffer, 0, packetBuffer.frame, readCount, length);
                    readCount += length;
                }
                if ((buffer[length - 2] & 255) == 255 && (buffer[length - 1] & 255) == 255) {
                    packetBuffer.buffer.markReadyWithLength(readCount);
                    packetBuffer.frame = null;
                    readCount = 0;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (Throwable th) {
            th.printStackTrace();
        }
        // The socket is released however the loop ended.
        if (packetBuffer.socket != null) {
            packetBuffer.socket.close();
        }
    }

    private void waitAndConnect() {
        BluetoothSPP bluetoothSPP = (BluetoothSPP) this.target;
        UUID uuid = BluetoothSPP.SPP_UUID;
        // Sleeps in 100 ms steps until wall-clock time passes lastReconnectTime, compared as
        // Date.getTime() milliseconds; the do-while sleeps at least once even if that time has
        // already passed.
        do {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (new Date().getTime() <= bluetoothSPP.lastReconnectTime);
        // Stop, a 200 ms pause and connect run as one unit under threadLock, so another holder of
        // that lock cannot act between them.
        synchronized (bluetoothSPP.threadLock) {
            bluetoothSPP.stop();
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
            bluetoothSPP.connect(bluetoothSPP.address);
        }
        // Cleared after connect returns and outside the lock, so reconnectThread stays set for the
        // whole wait and reconnect.
        bluetoothSPP.reconnectThread = null;
    }
}
