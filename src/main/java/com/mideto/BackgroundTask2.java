/*
 * Runs one of several jobs on a target object, chosen by taskId and cast to the type that job
 * needs. It covers simulator frame generation, sensor display updates, the settings page refresh,
 * socket reading and writing, the correlation search, and several one-call delegations. Several
 * jobs reschedule themselves on the target's task queue while the listener's isStopping reports
 * true, which keeps them running as loops. readPacket and writeQueue share one SocketConnection.
 * writeQueue peeks at the head of pendingWrites, sends it, sets idle and starts a repeating
 * timeout. readPacket removes the matching request when a reply arrives, cancels that timer and
 * clears idle, which lets the writer send again.
 */
package com.mideto;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuHostHelper;
import androidx.core.view.MenuProvider;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.ui.BoxedTextView;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BackgroundTask2 implements Runnable {

/**
 * Selects the branch in run; any value outside 0..11 reaches the default branch.
 */
public final int taskId;
/**
 * Must be the exact type the chosen branch casts to, otherwise run throws ClassCastException.
 */
public final Object target;

public BackgroundTask2(Object target, int taskId) {
    this.taskId = taskId;
    this.target = target;
}

/**
 * Consumes at most one three-value sample from the ring buffer per call, filters it through three
 * channels into a history, resamples that into floatBuffers, and requeues mainTask. Nothing
 * happens unless isStopping reports true.
 */
private void updateDisplay() {
    DeviceConnectionPage sensor = (DeviceConnectionPage) this.target;
    if (sensor.listener.isStopping()) {
        // When not recording, it waits 10 ms, empties the ring buffer and requeues, so stale
        // readings are dropped instead of displayed.
        if (!sensor.recording) {
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                ErrorUtils.throwRuntime(e);
                return;
            }
            sensor.buffer.reset();
            sensor.taskQueue.schedule(sensor.mainTask);
            return;
        }
        // -20 is the most favourable Linux nice value, which gives this thread the highest
        // scheduling priority.
        android.os.Process.setThreadPriority(-20);
        // A null result means no filled slot is available; the slot release below is then skipped
        // as well.
        double[] values = sensor.buffer.acquireRead();
        if (values != null) {
            // lastIndex is incremented before the write, so it always points at the newest stored
            // sample.
            sensor.lastIndex++;
            sensor.samples[0][sensor.lastIndex] = sensor.channels[0].computeSample(values[0]);
            sensor.samples[1][sensor.lastIndex] = sensor.channels[1].computeSample(values[1]);
            sensor.samples[2][sensor.lastIndex] = sensor.channels[2].computeSample(values[2]);
            int writePos = sensor.lastIndex;
            // Resample the history into ten output points per input step
            if (sensor.lastIndex - sensor.sampleCount > 10) {
                for (int i = 0; i < 10; i++) {
                    double base = sensor.sampleCount * sensor.samplePeriod;
                    float time = (float) (sensor.samplePeriod * i / 10.0 + base);
                    sensor.floatBuffers[0][sensor.outIndex] = sensor.prefs.interpolate(writePos, sensor.samplePeriod, 0.0, sensor.samples[0], time);
                    sensor.floatBuffers[1][sensor.outIndex] = sensor.prefs.interpolate(writePos, sensor.samplePeriod, 0.0, sensor.samples[1], time);
                    sensor.floatBuffers[2][sensor.outIndex] = sensor.prefs.interpolate(writePos, sensor.samplePeriod, 0.0, sensor.samples[2], time);
                    sensor.outIndex++;
                }
                sensor.sampleCount++;
            }
            // Compacts the history once sampleCount passes 100 by copying everything from
            // sampleCount−50 onward to the front. With sampleCount 101 and lastIndex 112, 62
            // values move from index 51, and sampleCount becomes 50.
            if (sensor.sampleCount > 100) {
                int count = sensor.lastIndex - (sensor.sampleCount - 50) + 1;
                System.arraycopy(sensor.samples[0], sensor.sampleCount - 50, sensor.samples[0], 0, count);
                System.arraycopy(sensor.samples[1], sensor.sampleCount - 50, sensor.samples[1], 0, count);
                System.arraycopy(sensor.samples[2], sensor.sampleCount - 50, sensor.samples[2], 0, count);
                sensor.sampleCount = 50;
                sensor.lastIndex = sensor.sampleCount + 10;
            }
            // A display frame closes once more than scale points have been produced; its length is
            // the actual count, which can exceed scale by up to nine.
            if (sensor.outIndex > sensor.scale) {
                sensor.frameLength = sensor.outIndex;
                sensor.outIndex = 0;
                sensor.channels[0].computeStats(sensor.frameLength);
                sensor.channels[1].computeStats(sensor.frameLength);
                sensor.channels[2].computeStats(sensor.frameLength);
                if (sensor.listener != null && sensor.listener.isStopping() && sensor.recording) {
                    sensor.listener.setSize(9);
                }
                sensor.channels[0].resetAccumulators();
                sensor.channels[1].resetAccumulators();
                sensor.channels[2].resetAccumulators();
            }
            DoubleRingBuffer queue = sensor.buffer;
            synchronized (queue.lock) {
                // Marks the consumed slot free. the free head (count) is set only when no
                // free slot is recorded yet.
                queue.states[queue.currentIndex] = 0;
                if (queue.count == -1) {
                    queue.count = queue.currentIndex;
                }
            }
        }
        // Requeuing is what keeps this loop alive; once isStopping reports false the chain ends.
        if (sensor.listener.isStopping()) {
            sensor.taskQueue.schedule(sensor.mainTask);
        }
    }
}

/**
 * Appends newly read bytes to the parser buffer, delivers each complete packet, and re-arms
 * reading until StreamReader.stopped is set.
 */
private void readPacket() {
    StreamReader reader = (StreamReader) this.target;
    // Raises this reader thread to the highest priority before the blocking read.
    android.os.Process.setThreadPriority(-20);
    boolean received;
    try {
        // An IOException closes the connection and returns without rearming. Any other exception
        // also closes it, but it still reaches the rearm check at the end.
        received = reader.readChunk();
    } catch (IOException e) {
        e.printStackTrace();
        reader.closeConnection();
        return;
    } catch (Exception e) {
        e.printStackTrace();
        reader.closeConnection();
        received = false;
    }
    if (received) {
        FrameAssembler parser = reader.queue;
        byte[] data = reader.buffer;
        int length = reader.bytesRead;
        ByteRingBuffer buffer = parser.headerBuffer;
        // Move pending bytes to the front when the new data does not fit behind them
        if (buffer.buffer.length - buffer.position - buffer.limit < length && buffer.position > 0) {
            System.arraycopy(buffer.buffer, buffer.position, buffer.buffer, 0, buffer.limit);
            buffer.position = 0;
        }
        // If the data still does not fit after compacting, BufferOverflowException escapes from
        // run. Example: capacity 4096, position 1000, limit 3000, and 200 new bytes leave 96 free;
        // after compaction 1096 are free and the data is appended.
        if (buffer.buffer.length - buffer.position - buffer.limit < length) {
            throw new BufferOverflowException();
        }
        // limit is the count of pending bytes starting at position, not an absolute end index, so
        // new data goes at position + limit.
        System.arraycopy(data, 0, buffer.buffer, buffer.position + buffer.limit, length);
        buffer.limit += length;
        // This is the same TimerHolder writeQueue arms after each send, so any incoming data stops
        // its repeating timeout.
        TimerHolder timeout = reader.connection.reader;
        if (timeout.timer != null) {
            timeout.timer.cancel();
            timeout.timer = null;
        }
        // Extracts complete frames one by one until extractFrame returns null; partial bytes stay
        // in headerBuffer for the next read.
        ByteBuffer2 packet = reader.queue.extractFrame();
        SocketConnection writer;
        while (true) {
            writer = reader.connection;
            if (packet == null) {
                break;
            }
            CopyOnWriteArrayList queue = writer.pendingWrites;
            boolean deliver;
            // Locks the same list that writeQueue locks while peeking, so the head cannot change
            // between the match check and its removal.
            synchronized (queue) {
                boolean empty = writer.pendingWrites.isEmpty();
                deliver = true;
                // With no request pending every frame is delivered. With one pending, a frame is
                // delivered only if it matches the head, which is then removed; non-matching
                // frames are dropped.
                if (!empty) {
                    byte[] request = ((OutgoingPacket) writer.pendingWrites.get(0)).bytes;
                    // Bytes 3..6 of the packet are matched against the pending request
                    if (request[0] == packet.getByte(3) && request[1] == packet.getByte(4) && request[2] == packet.getByte(5) && request[3] == packet.getByte(6)) {
                        writer.pendingWrites.remove(0);
                        TimerHolder pending = writer.reader;
                        if (pending.timer != null) {
                            pending.timer.cancel();
                            pending.timer = null;
                        }
                    } else {
                        deliver = false;
                    }
                }
            }
            if (deliver) {
                // Listeners are called in list order, with the count taken before the loop.
                ArrayList listeners = reader.listeners;
                int size = listeners.size();
                int i = 0;
                while (i < size) {
                    Object o = listeners.get(i);
                    i++;
                    ((ActionCallback) o).onResult(packet);
                }
            }
            packet = reader.queue.extractFrame();
        }
        // Clears idle (waiting) after each batch so the writer loop can send the next request.
        writer.idle = false;
    }
    // stopped is static, so setting it halts rearming for every StreamReader.
    if (!StreamReader.stopped) {
        reader.pending.schedule(reader.worker);
    }
}

/**
 * Sends queued packets one at a time. After a send it sets idle and starts a repeating timeout
 * that lasts until a reply arrives.
 */
private void writeQueue() {
    SocketConnection writer = (SocketConnection) this.target;
    // While idle is set, the loop only polls every 10 ms; readPacket clears idle after a batch of
    // received data.
    while (writer.connected) {
        if (writer.idle) {
            try {
                Thread.sleep(10L);
                continue;
            } catch (InterruptedException e) {
                e.printStackTrace();
                continue;
            }
        }
        CopyOnWriteArrayList queue = writer.pendingWrites;
        OutgoingPacket packet;
        // The head is only peeked at here. It is removed by readPacket when the matching reply
        // arrives, so the same packet may be resent after idle clears.
        synchronized (queue) {
            // An empty queue also sets idle, so a packet added later waits until idle is cleared
            // again.
            if (writer.pendingWrites.isEmpty()) {
                writer.idle = true;
                continue;
            }
            Object head = writer.pendingWrites.get(0);
            if (head == null) {
                writer.pendingWrites.remove(0);
                writer.idle = true;
                continue;
            }
            // Peeked, not removed; it stays at the head until readPacket matches a reply to it.
            packet = (OutgoingPacket) writer.pendingWrites.get(0);
        }
        // Non-urgent packets wait 200 ms before sending, urgent ones 1 ms.
        if (!packet.urgent) {
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            try {
                Thread.sleep(1L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        try {
            writer.socket.write(ByteBuffer.wrap(packet.bytes));
        } catch (IOException e) {
            // On write failure the connection is disconnected, but idle is still set and the
            // timeout still armed below.
            e.printStackTrace();
            writer.disconnect();
        } catch (NullPointerException e) {
            // ignored
        }
        writer.idle = true;
        long period = packet.timeoutMs;
        TimerHolder timeout = writer.reader;
        if (timeout.timer != null) {
            timeout.timer.cancel();
            timeout.timer = null;
        }
        // Any previous timeout is cancelled first so only one timer runs. scheduleAtFixedRate
        // starts at once and repeats every timeoutMs, which must be positive or Timer throws
        // IllegalArgumentException.
        timeout.timer = new Timer();
        timeout.timer.scheduleAtFixedRate(new PollTask(timeout, 9), 0L, period);
    }
}

/**
 * Brute-force search for the shift with the largest cross-correlation between signalA and signalB.
 * Shifts run from -length to 2·length. Clearing processing cancels the search at the next multiple
 * of 1000.
 */
private void computeCorrelation() {
    ChartAxes estimator = (ChartAxes) this.target;
    // Clearing this flag from elsewhere is what cancels the search loop below.
    estimator.processing = true;
    int length = estimator.sampleCount;
    float[] second = new float[estimator.sampleCount];
    float[] first = new float[estimator.sampleCount];
    int shift;
    float best;
    int bestShift;
    // The samples are copied under the lock, so the long search below runs on a snapshot and does
    // not hold the lock.
    synchronized (estimator.lock) {
        System.arraycopy(estimator.samplesA, 0, first, 0, estimator.sampleCount);
        System.arraycopy(estimator.samplesB, 0, second, 0, estimator.sampleCount);
        shift = -length;
        best = -Float.MAX_VALUE;
        bestShift = 0;
    }
    // Find the shift with the largest cross-correlation
    for (; shift < length * 2; shift++) {
        // Progress is (shift+length)/1000 at each multiple of 1000. With length 1500, shifts run
        // from −1500 to 2999 and report 0, 1, 2 and 3 at shifts −1000, 0, 1000 and 2000.
        if (shift % 1000 == 0) {
            if (!estimator.processing) {
                break;
            }
            MainActivity.showProgress((shift + length) / 1000);
        }
        float sum = 0.0F;
        // Only pairs where i−shift falls inside the array count, and i starts at 1, so second[0]
        // never contributes. For shift 2 the sum is second[i]·first[i−2] for i from 2 to length−1.
        for (int i = 1; i < length; i++) {
            int j = i - shift;
            if (j >= 0 && j <= length - 1) {
                sum = second[i] * first[j] + sum;
            }
        }
        // The comparison is strict, so among equal sums the earliest shift is kept.
        if (sum > best) {
            bestShift = shift;
            best = sum;
        }
    }
    double delaySamples = -bestShift;
    // The delay in seconds is −bestShift divided by the sample rate; for example, bestShift −480
    // at 48000 Hz gives 0.01 s.
    estimator.delay = 1.0 / estimator.session.sampleRate * delaySamples;
    MainActivity.hideProgress();
    estimator.processing = false;
    RangeChangeHandler listener = estimator.rangeListener;
    if (listener != null) {
        OscilloscopeView view = listener.owner;
        view.drawFrame();
    }
}

@Override
public final void run() {
    switch (taskId) {
        case 0: {
            // Synthesises one frame for two or four channels, feeds the trigger channel to the
            // analyzer, fills the label bytes, signals the listener and requeues itself.
            OscilloscopeSimulator s = (OscilloscopeSimulator) this.target;
            android.os.Process.setThreadPriority(-20);
            s.outIndex = 0;
            byte[] bytes = s.labels.buffer;
            Arrays.fill(bytes, (byte) 0);
            s.analyzer.loadSettings();
            try {
                s.floatBuffers[0] = s.trace.generateSamples(0, s.frameLength);
                s.channels[0].processBuffer(s.frameLength, s.floatBuffers[0]);

                s.floatBuffers[1] = s.trace.generateSamples(1, s.frameLength);
                s.channels[1].processBuffer(s.frameLength, s.floatBuffers[1]);

                // Channels 2 and 3 are generated only when there are exactly four channels.
                if (s.channels.length == 4) {
                    s.floatBuffers[2] = s.trace.generateSamples(2, s.frameLength);
                    s.channels[2].processBuffer(s.frameLength, s.floatBuffers[2]);

                    s.floatBuffers[3] = s.trace.generateSamples(3, s.frameLength);
                    s.channels[3].processBuffer(s.frameLength, s.floatBuffers[3]);
                }

                // The analyzer reads the channel whose index TriggerController.instance holds.
                if (!TriggerController.isState(0)) {
                    int i5 = TriggerController.instance.index;
                    float[] fArr = s.floatBuffers[i5];
                    s.analyzer.loadSettings();
                    s.sampleIndex = 0;
                    while (s.sampleIndex < s.frameLength) {
                        s.analyzer.processSample(fArr[s.sampleIndex]);
                        s.sampleIndex++;
                    }
                }

                int n = s.frameLength;
                Arrays.fill(bytes, (byte) 0);
                // Label bits toggle with different periods
                byte label = 0;
                int i6 = 0;
                int i7 = 0;
                int i8 = 0;
                int i9 = 0;
                // Each counter resets after passing its limit, so bit 0 flips every 11 samples,
                // bit 1 every 21, bit 2 every 51 and bit 3 every 101; bytes 0..10 are all 0.
                // frameLength must not exceed the label buffer length.
                for (int j = 0; j < n; j++) {
                    bytes[j] = label;
                    i6++;
                    i7++;
                    i8++;
                    i9++;
                    if (i6 > 10) {
                        label ^= 1;
                        i6 = 0;
                    }
                    if (i7 > 20) {
                        label ^= 2;
                        i7 = 0;
                    }
                    if (i8 > 50) {
                        label ^= 4;
                        i8 = 0;
                    }
                    if (i9 > 100) {
                        label ^= 8;
                        i9 = 0;
                    }
                }

                if (s.listener != null && s.listener.isStopping()) {
                    if (s.analyzer.isReady()) {
                        s.listener.setSize(9);
                    }
                }
            } catch (NullPointerException e) {
                // ignored
            }

            // Requeuing under the target's lock keeps the simulated acquisition running while
            // isStopping reports true.
            if (s.listener.isStopping()) {
                synchronized (s.lock) {
                    s.taskQueue.schedule(s.mainTask);
                }
            }
            break;
        }
        case 1:
            updateDisplay();
            break;
        case 2: {
            TaskScheduler s = (TaskScheduler) this.target;
            s.runNext();
            break;
        }
        case 3: {
            // Refreshes the settings page: memory figures, device info text, which device-specific
            // controls are visible, and the Bluetooth paired-device list.
            PollTask poller = (PollTask) this.target;
            MainActivity mainActivity = MainActivity.getInstance();
            ScopeController5 scopeController3 = mainActivity.scopeState.device;
            SettingsFragment fragment = (SettingsFragment) poller.target;
            BoxedTextView mainActivity_triggerBox = fragment.binding.triggerBox;

            String memoryInfo = DeviceInfo.getMemoryInfo2();
            // maxMemory is in bytes, so integer division by 1048576 gives whole mebibytes.
            String jvmInfo = "JVM: " + Long.toString(Runtime.getRuntime().maxMemory() / 1048576) + " MB";

            mainActivity_triggerBox.title = memoryInfo;
            mainActivity_triggerBox.subtitle = jvmInfo;
            mainActivity_triggerBox.invalidate();

            // The warning colour is only applied here and is not reset when memory is sufficient.
            if (DeviceInfo.getTotalMemoryMb() < 1800) {
                fragment.binding.triggerBox.setTextColor(App.appContext.getColor(R.color.warningText));
            }

            String modeSpinner_str = null;
            if (scopeController3.device != null) {
                modeSpinner_str = scopeController3.device.getInfoText();
            }

            // Any non-null info text is parsed as HTML. AudioRecorder returns an empty string, so
            // with it connected the text is set empty rather than to not_connected.
            if (modeSpinner_str != null) {
                ScopeController5 current = MainActivity.getInstance().scopeState.device;
                fragment.binding.modeText.setText(
                        Html.fromHtml(current.device != null ? current.device.getInfoText() : null)
                );
            } else {
                fragment.binding.modeText.setText(fragment.getString(R.string.not_connected));
            }

            if (fragment.currentPage == 3) {
                fragment.updateStatusText();
            }

            // Device controls are shown and the block is left early only when acquiring with a
            // known model; every other case falls through to the defaults that hide all spinners.
            deviceViews:
            {
                if (scopeController3.isAcquiring()) {
                    DeviceModel2 device = DeviceRegistry.getInstance().findModelById(scopeController3.device != null ? scopeController3.device.modelCode : -1);
                    if (device != null) {
                        fragment.binding.nameText.setVisibility(View.GONE);
                        if (DeviceRegistry.getInstance().findModelById(scopeController3.device != null ? scopeController3.device.modelCode : -1).hasGain) {
                            fragment.binding.advancedLayout.setVisibility(View.VISIBLE);
                        } else {
                            fragment.binding.advancedLayout.setVisibility(View.GONE);
                        }
                        fragment.updateCalibrationSpinners();
                        // Channel info entries 0 to 4 each control the visibility of one spinner.
                        OptionGroup channelInfo = MainActivity.getInstance().scopeState.device.getChannelInfo(0);
                        if (channelInfo != null) {
                            fragment.binding.unitsSpinner.setVisibility(View.VISIBLE);
                        } else {
                            fragment.binding.unitsSpinner.setVisibility(View.GONE);
                        }
                        if (MainActivity.getInstance().scopeState.device.getChannelInfo(1) != null) {
                            fragment.binding.zoomSpinner.setVisibility(View.VISIBLE);
                        } else {
                            fragment.binding.zoomSpinner.setVisibility(View.GONE);
                        }
                        if (MainActivity.getInstance().scopeState.device.getChannelInfo(2) != null) {
                            fragment.binding.timeSpinner.setVisibility(View.VISIBLE);
                        } else {
                            fragment.binding.timeSpinner.setVisibility(View.GONE);
                        }
                        if (MainActivity.getInstance().scopeState.device.getChannelInfo(3) != null) {
                            fragment.binding.voltSpinner.setVisibility(View.VISIBLE);
                        } else {
                            fragment.binding.voltSpinner.setVisibility(View.GONE);
                        }
                        if (MainActivity.getInstance().scopeState.device.getChannelInfo(4) != null) {
                            fragment.binding.langSpinner.setVisibility(View.VISIBLE);
                        } else {
                            fragment.binding.langSpinner.setVisibility(View.GONE);
                        }
                        int channelCount = MainActivity.getInstance().scopeState.device.getChannelCount();
                        // Both adapters are rebuilt only when the channel count changes. A count
                        // of 1 uses channels_1, 4 uses channels_4, and any other count uses
                        // channels_2, so 3 also gets channels_2.
                        if (fragment.pageState != channelCount) {
                            fragment.pageState = channelCount;
                            int resId = (fragment.pageState != 1 ? (fragment.pageState == 2 ? R.array.array_calib_channels_2 : (fragment.pageState == 4 ? R.array.array_calib_channels_4 : R.array.array_calib_channels_2)) : R.array.array_calib_channels_1);
                            fragment.binding.modeSpinner.setAdapter(new StringListAdapter(fragment.getActivity(), R.layout.spinner_dropdown_item2, fragment.getResources().getStringArray(resId)));
                            fragment.binding.triggerSpinner.setAdapter(new StringListAdapter(fragment.getActivity(), R.layout.spinner_dropdown_item2, fragment.getResources().getStringArray(resId)));
                        }
                        break deviceViews;
                    }
                }
                fragment.binding.nameText.setVisibility(View.VISIBLE);
                fragment.binding.advancedLayout.setVisibility(View.GONE);
                fragment.binding.unitsSpinner.setVisibility(View.GONE);
                fragment.binding.zoomSpinner.setVisibility(View.GONE);
                fragment.binding.timeSpinner.setVisibility(View.GONE);
                fragment.binding.voltSpinner.setVisibility(View.GONE);
                fragment.binding.langSpinner.setVisibility(View.GONE);
            }

            fragment.binding.modeToggle.setChecked(BluetoothScanner.isScanEnabled());

            if (BluetoothScanner.isScanEnabled()) {
                BluetoothScanner scanner = BluetoothScanner.getInstance();
                // If the scanner or its adapter is null, extraLayout keeps whatever visibility it
                // had.
                if (scanner != null && scanner.adapter != null) {
                    ArrayList<BluetoothDevice> lst = new ArrayList<>(scanner.adapter.getBondedDevices());
                    String bDevs = "Paired devices";
                    bDevs += "<br/>";
                    for (BluetoothDevice d : lst) {
                        // Names and addresses are HTML-escaped before being inserted, and
                        // String.valueOf turns a null name into the text "null".
                        bDevs += "<font color=\"#73a6e5\">" + TextUtils.htmlEncode(String.valueOf(d.getName())) +
                                "</font> <font color=\"#dfc513\">" + TextUtils.htmlEncode(String.valueOf(d.getAddress())) + "</font>";
                        bDevs += "<br/>";
                    }

                    fragment.binding.subtitleText.setText(Html.fromHtml(bDevs));
                    fragment.binding.captionText.setText(Html.fromHtml(scanner.scanLog));
                    fragment.binding.extraLayout.setVisibility(View.VISIBLE);
                }
            } else {
                fragment.binding.extraLayout.setVisibility(View.GONE);
            }
            break;
        }
        case 4:
            readPacket();
            break;
        case 5:
            writeQueue();
            break;
        case 6: {
            SerialTaskExecutor s = (SerialTaskExecutor) this.target;
            s.scheduleNext();
            break;
        }
        case 7: {
            Toolbar s = (Toolbar) this.target;
            s.invalidateMenu();
            break;
        }
        case 8: {
            RateAnalyzer s = (RateAnalyzer) this.target;

            // Each run starts a new thread for the RateAnalyzer instead of running it on the
            // current thread.
            Thread worker = new Thread(s);
            worker.start();
            break;
        }
        case 9: {
            WorkInitializer s = (WorkInitializer) this.target;
            s.ensureContextsScheduled();
            break;
        }
        case 10: {
            OscilloscopeView glView = (OscilloscopeView) this.target;
            glView.drawFrame();
            break;
        }
        case 11:
            computeCorrelation();
            break;
        default: {
            PollTask poller = (PollTask) this.target;
            ((MainActivity) poller.target).activeMode = 1;
            int mode = ((MainActivity) poller.target).activeMode;
            if (mode != 1) {
                if (mode != 5) {
                    if (mode == 6) {
                        com.mideto.hscope.AnalyzerMode.activate();
                    }
                } else {
                    LoggerMode.activate();
                }
            } else {
                com.mideto.hscope.ScopeMode.activate();
            }
            ((MainActivity) poller.target).sessionState = new BeepPlayer();
            break;
        }
    }
}

}
