/*
 * Manages five AdcChannel slots whose enabled flags follow the device provider's bit mask.
 * Captured bytes from native calls are run through per-slot decoders, and Task2 listeners are
 * notified of changes. There are two slot arrays: setMode points activeChannels at stoppedChannels
 * for state 0 and at runningChannels for data loaded by loadData. setSize dispatches numeric
 * events to acquisition start, refreshes and buffer updates, and onData handles each captured
 * frame. The lock keeps startAcquisition and onData's decoding pass from overlapping; each skips
 * its work when the other holds the lock.
 */
package com.mideto;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.jnia;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class DigitalChannels implements ValueListener {
    /**
     * Always one of the two five-slot arrays, as chosen by setMode.
     */
    public volatile AdcChannel[] activeChannels;
    public final ChannelNameList channelReset;
    /**
     * Taken from session.index only while streaming.
     */
    public volatile int dataIndex;
    /**
     * Number of valid bytes in dataBuffer: the session sample count at first, then the value
     * returned by native command 23.
     */
    public volatile int dataLength;
    /**
     * Reset to 0 for each live frame; loadData takes it from its caller.
     */
    public volatile int dataPosition;
    public volatile ByteBuffer dataBuffer;
    public volatile int enabledCount = 0;
    public final ArrayList listeners;
    public final ModuleManager channelIo;
    /**
     * Copy of MainActivity's sourceMode taken at acquisition start, or 0 after shutdown; a value
     * of 6 makes onData skip its refresh and fetch.
     */
    public volatile int maxLength;
    public volatile ScopeController5 host;
    public volatile AdcChannel[] runningChannels;
    public volatile ReentrantLock lock;
    public volatile boolean running;
    public volatile AdcChannel[] stoppedChannels;
    public volatile int bufferSize;
    public volatile boolean streaming;
    /**
     * 0 or 1, as set by setMode.
     */
    public volatile int state = 0;
    /**
     * Digital channel count reported by the host; refreshEnabled consults device bits only for
     * indexes below it.
     */
    public volatile int channelCount = 0;
    public boolean changed;

    /**
     * Both slot arrays get AdcChannel objects numbered 0 to 4, so switching with setMode never
     * exposes a null slot.
     */
    public DigitalChannels(ScopeController5 deviceHandle) {
        this.host = deviceHandle;
        this.channelReset = new ChannelNameList(this);
        this.channelIo = new ModuleManager(this, new TaskRunner(this, 2));
        this.running = false;
        this.stoppedChannels = new AdcChannel[5];
        this.runningChannels = new AdcChannel[5];
        for (int i = 0; i < 5; i++) {
            this.stoppedChannels[i] = new AdcChannel(i);
            this.runningChannels[i] = new AdcChannel(i);
        }
        setMode(0);
        this.listeners = new ArrayList();
        this.dataBuffer = jnia.getBuffer(20);
        this.lock = new ReentrantLock();
    }

    /**
     * Dispatches event ids from the ValueListener callback; any id not listed here is ignored.
     */
    @Override
    public final void setSize(int eventId) {
        switch (eventId) {
            case 0:
                this.channelCount = 0;
                return;
            // Device setup rebuilds stoppedChannels from the provider's label table. A slot gets a
            // ChannelInfo only when its index is below the table size and its label is non-null;
            // otherwise it stays cleared.
            case 5:
                this.channelCount = this.host.getDigitalChannelCount();
                for (int i = 0; i < 5; i++) {
                    AdcChannel activeChannel = this.stoppedChannels[i];
                    activeChannel.enabled = false;
                    activeChannel.type = 0;
                    ChannelInfo unsafeSlot = null;
                    activeChannel.adcSettings = null;
                    activeChannel.adc = null;
                    activeChannel.label = "";
                    ScopeController5 deviceHandle = this.host;
                    if (deviceHandle.device != null && deviceHandle.device.getProvider() != null) {
                        SlotTable setup = deviceHandle.device.getProvider();
                        if (i >= 0 && i < setup.size && setup.labels[i] != null) {
                            unsafeSlot = new ChannelInfo(i);
                            unsafeSlot.label = setup.labels[i];
                        }
                    }
                    if (unsafeSlot != null) {
                        this.stoppedChannels[i].copyFrom(unsafeSlot);
                    }
                }
                // Returns to the device slot set and starts running. If the code is already
                // running, setRunning returns false, so the channel select and a forced device
                // refresh are done here instead, without notifying.
                setMode(0);
                if (this.channelCount == 0) {
                    setRunning(false);
                    return;
                } else if (!setRunning(true)) {
                    this.host.setDigitalChannel(0, true);
                    refreshEnabled(true);
                    return;
                } else {
                    return;
                }
            case 7:
                startAcquisition();
                return;
            case 15:
                notifyListeners();
                return;
            case 203:
                refreshEnabled(true);
                notifyListeners();
                return;
            // Both ids pass the current length, position and buffer on to the modules.
            case 1400:
            case 1404:
                this.channelIo.updateBuffer(this.dataLength, this.dataPosition, this.dataBuffer);
                return;
            // The bufferSize read after startAcquisition overrides the one that startAcquisition
            // computed.
            case 1401:
                startAcquisition();
                this.bufferSize = jnia.getStatus();
                return;
            // Stops the adc settings of each module slot that has them attached.
            case 1403:
                ModuleManager moduleManager = this.channelIo;
                for (int i2 = 0; i2 < 5; i2++) {
                    if (moduleManager.moduleSlots.activeChannels[i2].adcSettings != null) {
                        moduleManager.moduleSlots.activeChannels[i2].adcSettings.stop();
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Per-frame handler that does nothing while not running. It refreshes slot flags from the
     * device, fills dataBuffer through a native call on bArr, runs each decoder-bound slot over
     * the data, and then hands the buffer to channelIo.
     */
    public final void onData(Session session, float[][] fArr, ChannelState2[] channelStateArr, byte[] bArr) {
        if (this.running) {
            // When maxLength is 6 the refresh and fetch are skipped, so decoding and updateBuffer
            // reuse the previous length and buffer contents.
            if (this.channelCount > 0 && this.maxLength != 6) {
                this.host.getBufferSize();
                this.changed = false;
                if (refreshEnabled(true)) {
                    this.changed = true;
                }
                if (this.changed) {
                    notifyListeners();
                }
                this.bufferSize = session.sampleCount;
                this.dataLength = this.bufferSize;
                ((Buffer) this.dataBuffer).limit(this.dataLength);
                this.dataLength = (int) jnia.getInstance().a_cd(23, 0, 0, session.sampleCount, 0.0d, 0.0d, bArr);
                if (this.streaming) {
                    this.dataIndex = session.index;
                }
                this.dataPosition = 0;
                jnia.setFlag(this.dataLength);
            }
            // With tryLock, this frame's decoding is skipped rather than waiting when
            // startAcquisition holds the lock.
            if (this.running && this.lock.tryLock()) {
                for (int i = 0; i < 5; i++) {
                    if (this.activeChannels[i].adc != null) {
                        // adc.second picks the sample source: 9 selects ScopeEngine's samples and
                        // offsets, and any other value indexes fArr and channelStateArr.
                        int i2 = this.activeChannels[i].adc.second;
                        int i3 = this.activeChannels[i].adc.third;
                        if (i2 == 9) {
                            jnia.getInstance().a_cd(21, i3, this.activeChannels[i].adc.first, this.dataLength, ScopeEngine.getInstance().scope.calc.offsetLow, ScopeEngine.getInstance().scope.calc.offsetHigh, ScopeEngine.getInstance().samples);
                        } else {
                            jnia.getInstance().a_cd(21, i3, this.activeChannels[i].adc.first, this.dataLength, channelStateArr[i2].calc.offsetLow, channelStateArr[i2].calc.offsetHigh, fArr[i2]);
                        }
                    }
                }
                this.lock.unlock();
            }
            // Runs whether or not decoding ran.
            this.channelIo.updateBuffer(this.dataLength, this.dataPosition, this.dataBuffer);
        }
    }

    /**
     * Sends native command 25 with bit n set for each enabled slot n; for example, slots 0 and 2
     * enabled give 0b101 = 5.
     */
    public final void publishChannelMask() {
        int i = 0;
        for (int i2 = 0; i2 < 5; i2++) {
            if (this.activeChannels[i2].enabled) {
                i |= 1 << i2;
            }
        }
        jnia.getInstance().a_cd(25, i, 0, 0, 0.0d, 0.0d, null);
    }

    /**
     * When flag is true, slots below channelCount take their enabled state from bit n of the
     * provider mode, and are turned off if there is no device or provider. The method returns true
     * and stores the new total when any slot flipped or the enabled count over all five slots
     * differs from the field. For example, mode 0b011 with both slots off flips two slots and
     * returns true with a count of 2.
     */
    public final boolean refreshEnabled(boolean flag) {
        int enabledCount = 0;
        if (flag) {
            for (int i = 0; i < this.channelCount; i++) {
                ScopeController5 deviceHandle = this.host;
                boolean flag2 = deviceHandle.device != null && deviceHandle.device.getProvider() != null && (deviceHandle.device.getProvider().mode & 1 << i) != 0;
                if (flag2) {
                    if (!this.activeChannels[i].enabled) {
                        this.activeChannels[i].enabled = true;
                        // This local enabledCount is a changed flag of 0 or 1, not a count, and it
                        // shadows the field.
                        enabledCount = 1;
                    }
                } else if (this.activeChannels[i].enabled) {
                    this.activeChannels[i].enabled = false;
                    enabledCount = 1;
                }
            }
        }
        int enabled = 0;
        for (int i3 = 0; i3 < 5; i3++) {
            if (this.activeChannels[i3].enabled) {
                enabled++;
            }
        }
        if (this.enabledCount == enabled && enabledCount == 0) {
            return false;
        }
        this.enabledCount = enabled;
        return true;
    }

    /**
     * Loads a saved capture: i becomes the valid byte length and i2 the position. The running slot
     * set is cleared and rebuilt from the comma-separated names or, when there are none, from the
     * bits seen in the samples. Running starts if any slot ends up enabled, then listeners are
     * notified.
     */
    public final void loadData(ChannelInfo2 channelInfo2, int i, int i2) {
        String[] split;
        this.dataLength = i;
        this.dataPosition = i2;
        ((Buffer) this.dataBuffer).rewind().limit(this.dataLength); // a save's write left the position at the end
        // Switches activeChannels to runningChannels; startAcquisition switches back.
        setMode(1);
        ChannelNameList channelNameList = this.channelReset;
        AdcChannel[] adcChannelArr = channelNameList.source.activeChannels;
        for (int i3 = 0; i3 < 5; i3++) {
            adcChannelArr[i3].enabled = false;
            adcChannelArr[i3].type = 0;
            adcChannelArr[i3].adcSettings = null;
            adcChannelArr[i3].adc = null;
            adcChannelArr[i3].label = "";
        }
        if (channelInfo2 != null) {
            String label = channelInfo2.channelName;
            // A null or empty name list means the slots are inferred from the sample bits.
            if (label == null || label.isEmpty()) {
                split = null;
            } else {
                split = label.split(",");
            }
            if (channelInfo2.samplesBuffer != null) {
                // This relative put starts at position 0, and the samples must fit within the
                // limit of i bytes or ByteBuffer throws BufferOverflowException. The reads below
                // use absolute indexes, so the advanced position does not matter.
                this.dataBuffer.put(channelInfo2.samplesBuffer.asReadOnlyBuffer());
                if (split == null) {
                    // Any sample with bit n set enables slot n; for example, bytes 0x01 and 0x04
                    // enable slots 0 and 2. The isActive check keeps later samples from recreating
                    // a slot.
                    for (int i4 = 0; i4 < i; i4++) {
                        byte b = this.dataBuffer.get(i4);
                        if (!this.activeChannels[0].isActive() && (b & 1) != 0) {
                            this.activeChannels[0].copyFrom(new ChannelInfo(0));
                            this.activeChannels[0].enabled = true;
                        }
                        if (!this.activeChannels[1].isActive() && (b & 2) != 0) {
                            this.activeChannels[1].copyFrom(new ChannelInfo(1));
                            this.activeChannels[1].enabled = true;
                        }
                        if (!this.activeChannels[2].isActive() && (b & 4) != 0) {
                            this.activeChannels[2].copyFrom(new ChannelInfo(2));
                            this.activeChannels[2].enabled = true;
                        }
                        if (!this.activeChannels[3].isActive() && (b & 8) != 0) {
                            this.activeChannels[3].copyFrom(new ChannelInfo(3));
                            this.activeChannels[3].enabled = true;
                        }
                        if (!this.activeChannels[4].isActive() && (b & 16) != 0) {
                            this.activeChannels[4].copyFrom(new ChannelInfo(4));
                            this.activeChannels[4].enabled = true;
                        }
                    }
                } else {
                    // Names beyond five are ignored.
                    for (int i5 = 0; i5 < split.length && i5 < 5; i5++) {
                        this.activeChannels[i5].copyFrom(new ChannelInfo(i5));
                        this.activeChannels[i5].label = split[i5];
                        this.activeChannels[i5].enabled = true;
                    }
                }
            }
        }
        this.channelReset.getActiveNames();
        // With false, refreshEnabled only recounts enabled slots and never reads the device, so
        // the loaded state is kept.
        refreshEnabled(false);
        this.channelReset.getActiveNames();
        if (this.enabledCount > 0 && !this.running) {
            setRunning(true);
        }
        notifyListeners();
    }

    /**
     * State 0 selects stoppedChannels, and any other value selects runningChannels.
     */
    public final void setMode(int i) {
        this.state = i;
        if (this.state == 0) {
            this.activeChannels = this.stoppedChannels;
        } else {
            this.activeChannels = this.runningChannels;
        }
    }

    /**
     * Returns false and changes nothing when already in the requested state. Starting selects
     * digital channel 0 on the host, and stopping disables all five slots. Device bits are read in
     * the refresh only while the host is connected; otherwise it just recounts.
     */
    public final boolean setRunning(boolean flag) {
        boolean z = true;
        if (flag == this.running) {
            return false;
        }
        this.running = flag;
        if (this.running) {
            this.host.setDigitalChannel(0, true);
        } else {
            ChannelNameList channelNameList = this.channelReset;
            AdcChannel[] adcChannelArr = channelNameList.source.activeChannels;
            for (int i = 0; i < 5; i++) {
                adcChannelArr[i].enabled = false;
            }
        }
        if (!this.host.isConnected()) {
            z = false;
        }
        refreshEnabled(z);
        notifyListeners();
        return true;
    }

    /**
     * Stores the scale on channelIo and pushes it to each module slot that currently has adc
     * settings.
     */
    public final void setTimeScale(double d) {
        ModuleManager moduleManager = this.channelIo;
        moduleManager.scale = d;
        for (int i = 0; i < 5; i++) {
            if (moduleManager.moduleSlots.activeChannels[i].adcSettings != null) {
                moduleManager.moduleSlots.activeChannels[i].adcSettings.setScale(moduleManager.scale);
            }
        }
    }

    public final void startAcquisition() {
        // If the lock is busy, the whole reset is skipped rather than queued.
        if (this.lock.tryLock()) {
            this.dataIndex = 0;
            this.dataLength = 0;
            this.streaming = false;
            this.maxLength = !App.isShutdown() ? MainActivity.getInstance().sourceMode : 0;
            jnia.setRunning(20);
            ((Buffer) this.dataBuffer).rewind();
            if (this.state == 1) {
                setMode(0);
            }
            // Three sizings: mode 6 takes the size from native status with an empty limit; roll
            // mode streams 8192 bytes, or 16384 when flagTwo is set; otherwise the host's buffer
            // size is used.
            if (MainActivity.isMode(6)) {
                this.bufferSize = jnia.getStatus();
                ((Buffer) this.dataBuffer).limit(0);
            } else if (this.host.isRollMode()) {
                this.streaming = true;
                this.bufferSize = 8192;
                if (MainActivity.getInstance().flagTwo) {
                    this.bufferSize = 16384;
                }
                this.dataLength = this.bufferSize;
                this.dataPosition = 0;
                ((Buffer) this.dataBuffer).limit(this.dataLength);
            } else {
                this.bufferSize = this.host.getBufferSize();
                this.dataLength = this.bufferSize;
                this.dataPosition = 0;
                ((Buffer) this.dataBuffer).limit(this.dataLength);
            }
            // Only indexes 0 to 3 are synced from the provider mode bits; index 4 keeps its
            // current flag.
            for (int i = 0; i < 4; i++) {
                ScopeController5 deviceHandle = this.host;
                this.activeChannels[i].enabled = deviceHandle.device != null && deviceHandle.device.getProvider() != null && (deviceHandle.device.getProvider().mode & 1 << i) != 0;
            }
            // The lock is released before notifying, so listeners run outside it.
            this.lock.unlock();
            notifyListeners();
        }
    }

    /**
     * Runs each listener as a Task2 in list order. The size is read once, so listeners added
     * during the pass wait for the next call.
     */
    public final void notifyListeners() {
        ArrayList arrayList = this.listeners;
        if (arrayList != null) {
            int size = arrayList.size();
            int i = 0;
            while (i < size) {
                Object listener = arrayList.get(i);
                i++;
                ((Task2) listener).execute();
            }
        }
    }

    /**
     * For a bus protocol, binds decoder index i to a slot; otherwise releases the first type-2
     * slot bound to i.
     */
    public final void setDecoder(int i, ProtocolEntry protocolEntry) {
        if (protocolEntry.isBusProtocol()) {
            for (int i2 = 0; i2 < 5; i2++) {
                // A slot already labelled with this name ends the search, whichever decoder it
                // belongs to. A type-2 slot already bound to i is only relabelled.
                if (this.activeChannels[i2].label.equals(protocolEntry.name)) {
                    return;
                }
                if (this.activeChannels[i2].type == 2 && this.activeChannels[i2].adc.second == i) {
                    this.activeChannels[i2].label = protocolEntry.name;
                    notifyListeners();
                    return;
                }
            }
            // The decoder goes into the first inactive slot; when all five are active, i3 becomes
            // -1 and nothing is added.
            int i3 = 0;
            while (true) {
                if (i3 >= 5) {
                    i3 = -1;
                    break;
                } else if (!this.activeChannels[i3].isActive()) {
                    break;
                } else {
                    i3++;
                }
            }
            if (i3 != -1) {
                AdcChannel adcChannel = this.activeChannels[i3];
                String str = protocolEntry.name;
                int channelColor = Config.getChannelColor(i);
                adcChannel.label = str;
                adcChannel.color = channelColor;
                adcChannel.type = 2;
                // 1 for MORSE and 0 otherwise, passed along with the decoder index and the slot
                // number.
                int isMorse = str.equals("MORSE") ? 1 : 0;
                IntTriple intTriple = new IntTriple(isMorse, i, adcChannel.number);
                adcChannel.adc = intTriple;
                // The slot starts disabled unless flagThree is set.
                adcChannel.enabled = false;
                if (MainActivity.getInstance().flagThree) {
                    this.activeChannels[i3].enabled = true;
                }
                refreshEnabled(false);
                jnia.getInstance().a_cd(22, this.activeChannels[i3].adc.second, this.activeChannels[i3].adc.third, this.activeChannels[i3].adc.first, 0.0d, 0.0d, null);
                // UART, LIN, CAN-L and MORSE attach modules 1, 5, 2 and 3; any other name gets no
                // module.
                if (protocolEntry.name.equals("UART")) {
                    this.channelIo.attachModule(this.activeChannels[i3], 1, false);
                }
                if (protocolEntry.name.equals("LIN")) {
                    this.channelIo.attachModule(this.activeChannels[i3], 5, false);
                }
                if (protocolEntry.name.equals("CAN-L")) {
                    this.channelIo.attachModule(this.activeChannels[i3], 2, false);
                }
                if (protocolEntry.name.equals("MORSE")) {
                    this.channelIo.attachModule(this.activeChannels[i3], 3, false);
                }
                // setRunning notifies on its own, so only the already-running path notifies here.
                if (!this.running) {
                    setRunning(true);
                    return;
                } else {
                    notifyListeners();
                    return;
                }
            }
            return;
        }
        // Only the first matching slot is cleared.
        for (int i4 = 0; i4 < 5; i4++) {
            if (this.activeChannels[i4].type == 2 && this.activeChannels[i4].adc != null && this.activeChannels[i4].adc.second == i) {
                AdcChannel adcChannel6 = this.activeChannels[i4];
                adcChannel6.enabled = false;
                adcChannel6.type = 0;
                adcChannel6.adcSettings = null;
                adcChannel6.adc = null;
                adcChannel6.label = "";
                refreshEnabled(false);
                notifyListeners();
                return;
            }
        }
    }
}
