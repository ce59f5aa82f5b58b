/*
 * Connects the app to scope hardware and relays its events: it owns the USB transport and the
 * active device driver, picks a driver when a USB, network or Bluetooth device is reported, and
 * passes integer event codes around. Setters check that a driver exists before handing a change to
 * it, and getters return fixed defaults while none is attached. setSize is the dispatcher: it
 * handles connection, command and frame codes, runs the calibration steps kept in the RangeTable
 * sequencer, updates trigger flags, and forwards the remaining codes to the downstream listener.
 * The read methods pull 2048-byte bulk blocks through the transport after a connect check and
 * share counter fields.
 */
package com.mideto;

import android.bluetooth.BluetoothDevice;

import com.mideto.hscope.App;
import com.mideto.hscope.HWInterface.Framework.ProbesManager;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

import java.math.RoundingMode;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ScopeController5 implements ValueListener {
    /**
     * Last constructed controller; broadcast routes through it, so events sent before any
     * construction are dropped.
     */
    public static ScopeController5 instance;
    /**
     * Holds 80 blocks of 2048 bytes, so the gather path of readInterleaved needs an
     * interleaveFactor of at most 80.
     */
    public volatile byte[] bulkBuffer;
    /**
     * 2048-byte scratch block that readFrame reads each chunk into before copying it to the
     * caller's array.
     */
    public volatile byte[] rxBuffer;
    /**
     * Scratch counters shared by the read methods; transferred also serves as a loop index in
     * readInterleaved and in setSize code 1602, so it is a byte count only right after readBlock
     * or readFrame returns.
     */
    public int transferred, lastRead, totalBytes;
    /**
     * Per-channel modes for four channels, each starting at 2; refreshChannelModes copies the
     * driver's modes in and setChannelCoupling stores here when the driver cannot take the change,
     * so the driver's channel count must not exceed four.
     */
    public volatile int[] channelModes;
    public volatile RangeTable sequencer;
    public volatile UsbSampler calibration;
    public final MarkerOverlay.Slot frameRate = new MarkerOverlay.Slot();
    public volatile CountdownTimer sessionLog;
    /**
     * Active driver, or null when none is attached; it is replaced in setSize codes 20, 21 and 22
     * and released in resetDevice, and every getter falls back to a default while it is null.
     */
    public volatile SoundEngine device = null;
    public volatile ArrayList listeners = new ArrayList();
    /**
     * USB transport kept for the controller's lifetime; connect returns 2 when the link is usable,
     * and the USB matching code sets its mode and endpointIndex before creating a driver.
     */
    public volatile UsbScopeDevice transport;
    public final FirmwareUploader firmwareLoader;
    /**
     * Broadcast through setSize on each setState: 7 while acquisition runs, 6 after a stop, 5 once
     * a driver is ready, 14 while a USB device is being matched, 11 on some failed matches, and 0
     * with no USB device.
     */
    public volatile int state = 0;
    /**
     * Downstream receiver; setSize forwards codes to it at the end, and codes 20, 21 and 22 reach
     * it before the old driver is released.
     */
    public volatile ValueListener listener;

    /**
     * instance is set first so broadcast reaches this object; the array sizes and the
     * registrations with App and ProbesManager come before the sequencer, sampler and sessionLog
     * are created.
     */
    public ScopeController5(ValueListener listener) {
        instance = this;

        this.channelModes = new int[4];
        for (int i = 0; i < this.channelModes.length; i++) {
            this.channelModes[i] = 2;
        }

        App.addListener( this );
        this.transport = new UsbScopeDevice();
        firmwareLoader = new FirmwareUploader(this);

        this.listener = listener;
        rxBuffer = new byte[2048];
        // 80 × 2048 = 163840 bytes for the gather path of readInterleaved.
        bulkBuffer = new byte[80 * rxBuffer.length];

        ProbesManager.getInstance().listeners.add(this);

        sequencer = new RangeTable(this);
        calibration = new UsbSampler(this);
        sessionLog = new CountdownTimer();
    }

    /**
     * Static entry point for code without a reference: forwards id to setSize on the current
     * instance, or does nothing before one exists.
     */
    public static void broadcast(int id) {
        ScopeController5 ctrl = instance;
        if (ctrl != null) {
            ctrl.setSize(id);
        }
    }

    public final boolean isStopping() {
        return this.state == 7;
    }

    /**
     * Reports true with no driver or no current range; otherwise it tests the current range's flag
     * for 1.
     */
    public final boolean isSingleTrigger() {
        if (this.device == null || this.device.getCurrentRange() == null) return true;
        return this.device.getCurrentRange().flag == 1;
    }

    /**
     * True only when a driver is present and its deviceId equals SIMUL.
     */
    public final boolean isSimulated() {
        return getModel() != null && getModel().equals("SIMUL");
    }

    /**
     * Reads one bulk transfer of up to length bytes. A connect status other than 2 is stored with
     * setState and gives -1; otherwise the count from readBulkChunked is returned, kept in
     * transferred, and sessionLog counts one tick.
     */
    public final int readBlock(byte[] dst, int length) {
        int status = this.transport.connect();
        if (status != 2) {
            setState(status);
            return -1;
        } else {
            this.transferred = this.transport.readBulkChunked(dst, length);
            this.sessionLog.countTick();
            return this.transferred;
        }
    }

    /**
     * Fills the first 2048 bytes of dst, thinned by interleaveFactor. Factor 1 is a plain
     * readBlock. With sampling mode 2 a single block is read into bulkBuffer and thinned; with any
     * other mode, factor blocks are gathered in bulkBuffer first. dst also serves as the receive
     * buffer, so it must hold 2048 bytes.
     */
    public final void readInterleaved(byte[] dst, int samplingMode, int interleaveFactor) {
        int status;
        if (interleaveFactor == 1) {
            this.readBlock(dst, 2048);
        } else if ( interleaveFactor <= 1 || samplingMode != 2) {
            status = this.transport.connect();
            if (status != 2) {
                setState(status);
                return;
            }
            // Example: factor 4 needs 8192 bytes, four blocks of 2048.
            this.totalBytes = 2048 * interleaveFactor;
            this.transferred = 0;
            while(this.transferred < this.totalBytes) {
                int n = this.transport.readBulkChunked(dst, 2048);
                if (n == -1) return;
                // Clamps the last chunk so the copy stops exactly at totalBytes; a -1 read above
                // abandons the frame without a tick.
                if (this.transferred + n >= this.totalBytes) n = this.totalBytes - this.transferred;
                System.arraycopy(dst, 0, this.bulkBuffer, this.transferred, n);
                this.transferred += n;
            }
            // keep one sample pair out of every interleaveFactor pairs
            for(this.transferred = 0; this.transferred < 2048; this.transferred += 2) {
                // The byte pair at t comes from t × factor: with factor 4, dst[2..3] takes
                // bulkBuffer[8..9] and dst[4..5] takes bulkBuffer[16..17].
                dst[this.transferred] = this.bulkBuffer[this.transferred * interleaveFactor];
                dst[this.transferred + 1] = this.bulkBuffer[this.transferred * interleaveFactor + 1];
            }
            this.sessionLog.countTick();
        } else {
            status = this.transport.connect();
            if (status != 2) {
                setState(status);
                return;
            }
            int n = this.transport.readBulkChunked(this.bulkBuffer, 2048);
            if (n <= 0) return;
            // Example: factor 2 fills dst[0..1023], with dst[2..3] taken from bulkBuffer[4..5].
            for(this.transferred = 0; this.transferred < 2048 / interleaveFactor; this.transferred += 2) {
                dst[this.transferred] = this.bulkBuffer[this.transferred * interleaveFactor];
                dst[this.transferred + 1] = this.bulkBuffer[this.transferred * interleaveFactor + 1];
            }
            this.sessionLog.countTick();
        }

    }

    /**
     * Reads exactly length bytes by repeating 2048-byte chunk reads through rxBuffer. Returns -1
     * if connect fails or a chunk read gives -1, and dst may then already hold part of the frame;
     * the tick is counted only for a full frame.
     */
    public final int readFrame(byte[] dst, int length) {
        // transferred first holds the connect status, then is reset to 0 to count bytes.
        this.transferred = this.transport.connect();
        if (this.transferred != 2) {
            this.setState(this.transferred);
            return -1;
        } else {
            this.transferred = 0;
            while(this.transferred < length) {
                this.lastRead = this.transport.readBulkChunked(this.rxBuffer, 2048);
                if (this.lastRead == -1) return -1;
                else {
                    // Trims the final chunk: for length 5000 the reads copy 2048, 2048, then 904
                    // bytes of the third chunk.
                    if (this.transferred + this.lastRead >= length) this.lastRead = length - this.transferred;
                    System.arraycopy(this.rxBuffer, 0, dst, this.transferred, this.lastRead);
                    this.transferred += this.lastRead;
                }
            }
            this.sessionLog.countTick();
            return this.transferred;
        }
    }

    /**
     * Copies each driver channel's mode into channelModes, for as many channels as band value 8
     * gives (the count getChannelCount reads).
     */
    public final void refreshChannelModes() {
        if (this.device != null) {
            for(int i = 0; i < this.device.getBandValue(8); ++i) this.channelModes[i] = this.getChannel(i).mode;
        }

    }

    /**
     * Sends param as a one-byte payload with request code cmd; returns false and stores the state
     * when connect does not return 2.
     */
    public final boolean sendCommand(int cmd, int param) {
        int status = this.transport.connect();
        if (status != 2) {
            this.setState(status);
            return false;
        } else {
            byte[] buf = new byte[]{(byte) param};
            return this.transport.controlWriteData(64, buf, cmd, 0);
        }
    }

    /**
     * Same connect guard as sendCommand, then passes the four values to controlWrite and returns
     * its result.
     */
    public final boolean sendControl(int param, int bRequest, int wValue, int wIndex) {
        int status = this.transport.connect();
        if (status != 2) {
            this.setState(status);
            return false;
        } else return this.transport.controlWrite(param, bRequest, wValue, wIndex);
    }

    /**
     * Sends data with request 80; a failed connect only updates the state, and the write result is
     * not returned.
     */
    public final void writeConfig(byte[] data) {
        int status = this.transport.connect();
        if(status != 2) {
            this.setState(status);
        } else {
            this.transport.controlWriteData(128, data, 80, 0);
        }
    }

    /**
     * Changes the channel's inverted flag; a call with the current value does nothing, and a
     * change raises 202, which reaches the listener.
     */
    public final void setChannelEnabled(int index, boolean inverted) {
        if (this.device != null && this.device.getChannel(index).inverted != inverted) {
            // In driver state 2, the state isRollMode tests, inversion is refused and forced to
            // false.
            if(inverted && this.device.state == 2) inverted = false;
            this.device.getChannel(index).setInverted( inverted );
            this.setSize(202);
        }
    }

    public final void setProbeIndex(int ch, int idx) {
        // The gain index must lie in 0..ranges.length-1 and differ from the current value; any
        // inversion is cleared before the driver applies the new gain.
        if (this.device != null && this.getChannel(ch) != null && idx >= 0 && idx <= this.getChannel(ch).ranges.length - 1 && idx != this.device.getChannel(ch).value) {
            if(this.device.getChannel(ch).inverted) this.device.getChannel(ch).setInverted(false);
            this.device.setChannelGain(ch, idx);
        }
    }

    /**
     * The first argument is a channel index. With no driver, or one that does not take
     * notifications, the mode is only stored in channelModes and 203 is raised, which refreshes
     * the array from the driver when one exists.
     */
    public final void setChannelCoupling(int coupling, int mode) {
        if (this.device != null && this.device.notifyEnabled) {
            // Indices at or beyond the driver's channel count are kept locally; channelModes has
            // four slots, so such an index must stay below four.
            if (coupling >= this.device.getBandValue(8)) {
                this.channelModes[coupling] = mode;
                this.setSize(203);
            } else {
                double usb = this.device.getBandValue(10);
                // Requests are adjusted before reaching the driver: with band value 10 equal to 1
                // an active channel asked for mode 2 gets 0, and in driver state 2 mode 1 becomes
                // 2 when band value 19 is 0.
                if (usb == 1.0D && this.device.getChannel(coupling).isActive() && mode == 2) mode = 0;
                if (this.device.state == 2 && mode == 1 && this.device.getBandValue(19) == 0.0D) mode = 2;
                this.device.setBand(coupling, mode);
            }
        } else {
            this.channelModes[coupling] = mode;
            this.setSize(203);
        }
    }

    /**
     * Sets or clears bit ch in the provider's mode mask; channels above 4 are ignored. Example:
     * mask 0b0001 with ch 2 on becomes 0b0101, and running stays true while any bit is set. The
     * owning overlay, if any, is then redrawn.
     */
    public final void setDigitalChannel(int ch, boolean on) {
        if (this.device != null && this.device.getProvider() != null) {
            SlotTable slot = this.device.getProvider();
            if (ch > 4) return;
            if (on) slot.mode = (byte)(slot.mode | 1 << ch);
            else slot.mode = (byte)(slot.mode & ~(1 << ch));
            slot.running = slot.mode != 0;
            ScopeAnnotationsOverlay overlay = slot.owner;
            if (overlay != null) overlay.refresh();
        }
    }

    /**
     * Calls setControl only when the index has an OptionGroup whose selected value differs;
     * out-of-range indices are ignored.
     */
    public final void setChannelType(int channel, int type) {
        if (this.device != null) {
            OptionGroup cfg = channel <= this.device.controls.length - 1 ? this.device.controls[channel] : null;
            if (cfg != null && cfg.selected != type) this.device.setControl(channel, type);
        }
    }

    /**
     * Changes the channel's range index, the value getChannelOffset reads back as modeIndex, then
     * updates the FilterBank and notifies the listener directly with 206, without passing through
     * this class's setSize.
     */
    public final void setChannelOffset(int ch, int idx) {
        if (this.device != null && ch < this.device.getBandValue(8) && idx != this.getChannelOffset(ch)) {
            this.device.getChannel(ch).setRangeIndex(idx);
            // A probe position above 0 selects this channel in the FilterBank and sets parameter 2
            // to 1.0, parameter 3 to the position and parameter 0 to 1.0, in that order; otherwise
            // parameter 0 of the current selection is set to 0.0, but only if filtering is enabled
            // for this channel.
            if (this.getProbe(ch).position > 0) {
                FilterBank.getInstance().selectedIndex = ch;
                FilterBank.getInstance().setParam(1.0D, 2);
                FilterBank.getInstance().setParam(this.getProbe(ch).position, 3);
                FilterBank.getInstance().setParam(1.0D, 0);
            } else if (FilterBank.getInstance().enabled[ch]) {
                FilterBank.getInstance().setParam(0.0D, 0);
            }

            this.listener.setSize(206);
        }
    }

    /**
     * -1 stands for the driver's maxLevel; other indices are applied only if they lie within the
     * voltage level table and differ from the current rangeIndex, so stepping above the top does
     * nothing.
     */
    public final void setTimeBase(int idx) {
        if (this.device != null) {
            if (idx == -1) idx = this.device.maxLevel;
            if (this.device.rangeIndex != idx && idx >= 0 && idx < this.getVoltageLevels().length) this.device.setRange(idx);
        }
    }

    /** A connect result other than 2 (connected) releases the device and restarts polling. */
    public final void handleStatus(int status) {
        if (status != 2) this.setSize(23);
    }

    /**
     * Each state change is also raised as the event with the same number, so it reaches the
     * trigger handling and the listener in setSize.
     */
    public final void setState(int state) {
        this.state = state;
        this.setSize(state);
    }

    /**
     * Returns false for a missing or inactive channel or for the current source. Until
     * MainActivity reports initialized, any source other than 0 is replaced by 0, and true is
     * still returned.
     */
    public final boolean setTriggerSource(int source) {
        if (this.device == null || this.getChannel(source) == null || !this.getChannel(source).isActive() || TriggerController.instance.index == source) return false;
        int target = source != 0 && !MainActivity.getInstance().initialized ? 0 : source;
        this.device.setViewIndex(target);
        return true;
    }

    /**
     * In driver state 2, a mode other than 0 needs the feature check to pass, otherwise a toast is
     * shown and nothing changes; when it passes, mode 2 is still reduced to 0.
     */
    public final void setTriggerMode(int mode) {
        if (this.device == null) return;
        if (this.device.state == 2 && mode != 0 && !FeatureGate2.checkFeature(1627350168L, false)) {
            App.showToastResource(R.string.trigger_roll_mode);
        } else {
            if (this.device.state == 2 && mode == 2) mode = 0;
            this.device.setFilter(mode);
        }
    }

    /**
     * Applied only when the value differs from TriggerController's current flags.
     */
    public final void setTriggerSlope(int value) {
        if (this.device != null && TriggerController.instance.flags != value) this.device.setScale(value);
    }

    /**
     * Starts one calibration run held in sequencer: the field mode carries the channel and
     * channelMode the kind of run (0 collects zero levels, 1 computes scale multipliers from
     * threshold). It puts the scope in a fixed setup and schedules a refresh; each following frame
     * event 9 in setSize records one step, moves to the next gain index and reschedules until all
     * ranges are done.
     */
    public final void startCalibration(SettingsClickHandler handler, int calibrationMode, int channel) {
        RangeTable seq = sequencer;
        // pendingAction works as a lock: a second call while a run is pending returns at once, and
        // both early exits below clear it again.
        if (seq.pendingAction > 0) return;
        seq.pendingAction = 1;
        seq.listener = handler;
        seq.channelMode = calibrationMode;
        seq.mode = channel;
        // hidden marks a run over all channels, chosen when channel 2 is requested on a
        // two-channel scope.
        seq.hidden = seq.mode == 2 && seq.scope.getChannelCount() == 2;
        seq.signedFormat.setRoundingMode(RoundingMode.CEILING);
        if(!seq.scope.isConnected()) {
            seq.pendingAction = 0;
            return;
        }
        // A running acquisition is stopped first, then the timebase goes to maxLevel (-1), the
        // trigger mode to 0, and the calibrated channels to coupling 0, no inversion and range
        // index 0.
        if(seq.scope.isStopping()) seq.scope.stopAcquisition();
        seq.label = "";
        seq.selectedChannel = seq.scope.getChannel(seq.mode);
        // index holds the number of gain ranges of the selected channel; the run ends when the
        // next gain index would reach it.
        seq.index = seq.selectedChannel.ranges.length;
        int voltIndex = -1;
        seq.scope.setTimeBase(-1);
        seq.scope.setTriggerMode(0);
        if(seq.hidden) {
            for(int i = 0; i < seq.scope.getChannelCount(); ++i) {
                seq.scope.setChannelCoupling(i, 0);
                seq.scope.setChannelEnabled(i, false);
                seq.scope.setChannelOffset(i, 0);
            }
        } else {
            seq.scope.setChannelCoupling(seq.mode, 0);
            seq.scope.setChannelEnabled(seq.mode, false);
            seq.scope.setChannelOffset(seq.mode, 0);
        }

        ChannelState ch;
        // Zero-level run: starts at gain index 0 with calibration reset on each channel taking
        // part.
        if(seq.channelMode == 0) {
            if(seq.hidden) {
                for(int i = 0; i < seq.scope.getChannelCount(); ++i) {
                    seq.scope.setProbeIndex(i, 0);
                    seq.scope.getChannel(i).resetCalibration();
                }
            } else {
                seq.scope.setProbeIndex(seq.mode, 0);
                seq.selectedChannel.resetCalibration();
            }
        } else if(seq.channelMode == 1) {
            ScopeController5 scope = seq.scope;
            int target = seq.mode;
            double threshold = seq.threshold;
            if (scope.device != null && target <= scope.getChannelCount() - 1) {
                // pick the first range whose full scale covers the expected level
                double ratio = threshold / scope.device.getChannel(target).channelConfig.offset;
                ChannelRange[] ranges = scope.device.bands;
                voltIndex = 0;
                // Counts ranges while their frequency is at most |ratio|, which lands on the first
                // larger one: frequencies 0.5, 1, 2, 5 with ratio 1.5 give index 2 (frequency 2).
                // The result is then capped at the channel's last gain index.
                for (int i = 0; i < ranges.length && !(ranges[i].frequency > Math.abs(ratio)); i++) {
                    voltIndex++;
                }
                if (voltIndex > scope.device.getChannel(target).ranges.length - 1) {
                    voltIndex = scope.device.getChannel(target).ranges.length - 1;
                }
                if (scope.getProbeIndex(target) != voltIndex) {
                    scope.device.setChannelGain(target, voltIndex);
                }
            }
            // voltIndex stays -1 when there is no driver or the channel is out of range, which
            // ends the run and clears the lock.
            if(voltIndex < 0) {
                seq.pendingAction = 0;
                return;
            }
            ch = seq.selectedChannel;
            // The multiplier for the starting gain index is reset to 1.0 and saved, so the next
            // reading is not scaled by an earlier result.
            ch.store.scaleValues[ch.channelIndex][voltIndex] = 1.0D;
            ch.store.save();
            ch.updateScale();
        }

        // One second before the first measurement; later steps wait 500 ms.
        seq.scope.scheduleRefresh(1000);
    }

    /**
     * Does nothing without a driver, while already running, or when the driver's canStart refuses;
     * on success state 7 is broadcast and sessionLog starts.
     */
    public final synchronized void startAcquisition() {
        if (this.device == null) return;
        if (this.isStopping()) return;
        if (this.device.canStart()) {
            this.setState(7);
            this.sessionLog.start();
        }
    }

    /**
     * Posts a DeferredTask with the delay and code 5 to the UI thread; refreshes are skipped while
     * acquisition runs (state 7).
     */
    public final synchronized void scheduleRefresh(int delay) {
        if( this.isStopping() ) return;
        MainActivity.getInstance().runOnUiThread(
           new DeferredTask(delay, 5, this) );
    }

    /**
     * Only acts in state 7: stops the driver, then the sampler, then broadcasts state 6 and stops
     * sessionLog.
     */
    public final void stopAcquisition() {
        if (this.device == null || !this.isStopping()) return;
        this.device.onStop();
        this.calibration.stop();
        this.setState(6);
        this.sessionLog.stop();
    }

    /**
     * Flips the channel's inverted flag through setChannelEnabled, with its state-2 rule.
     */
    public final void toggleChannel(int i) {
        if (this.device != null) this.setChannelEnabled(i, !this.device.getChannel(i).inverted);
    }

    /**
     * The first switch handles device, command and frame codes; cases ending in return stop there,
     * while cases ending in break, and any unlisted code, go on to the trigger switch below and
     * are then forwarded to the listener.
     */
    @Override
    public final void setSize(int value) {
        // Product ids are tested against the first six entries of this table during USB matching.
        short[] dsoProductIds = PacketHandler.codeTable;
        switch(value) {
            case 5:
                this.refreshChannelModes();
                Iterator iterator = this.listeners.iterator();
                if (iterator.hasNext()) {
                    iterator.next().getClass();
                    throw new ClassCastException();
                }
                // The buffer manager runs only when the driver has digital channels.
                if(getDigitalChannelCount() == 0) {
                    MainActivity.getInstance().bufferManager.setRunning(false);
                } else {
                    MainActivity.getInstance().bufferManager.setRunning(true);
                }
                break;
            // Raised by handleStatus and by a failed connect during USB matching: a pending
            // calibration run is notified, the driver is released, a poll is scheduled, and the
            // transport gets the code as well.
            case 23:
                if (this.sequencer.pendingAction > 0) {
                    this.sequencer.notifyChange();
                }

                this.resetDevice();
                this.transport.setSize(23);
                break;
            case 203:
                this.refreshChannelModes();
                break;
            case 303:
                MainActivity.getInstance();
                this.transport.setSize(303);
                break;
            // A running recorder is stopped before the transport sees 304.
            case 304:
                MainActivity activity = MainActivity.getInstance();
                if (this.isStopping()) {
                    activity.recorder.stop();
                }
                this.transport.setSize(304);
                break;
            // Reapplies each channel's stored range index to the driver, then tells the listener
            // 202; transferred is borrowed as the loop counter.
            case 1602:
                if (this.device != null) {
                    this.transferred = 0;
                    while (this.transferred < this.device.getBandValue(8)) {
                        this.device.getChannel(this.transferred).setRangeIndex(this.getChannelOffset(this.transferred));
                        this.transferred++;
                    }
                    this.listener.setSize(202);
                }
                break;
            // Stops a running acquisition before applying the range at getTriggerPosition.
            case 1603:
                if (this.isStopping()) {
                    this.stopAcquisition();
                }
                if (this.device != null) {
                    this.device.setRange(this.getTriggerPosition());
                }
                break;
            case 1605:
                if (this.device != null) {
                    this.device.setSize(value);
                }
                return;
            case 1850:
                this.toggleChannel(2);
                return;
            case 1851:
                this.toggleChannel(3);
                return;
            // Frame event: counts the frame in frameRate and sessionLog. During calibration it
            // records one step and returns; otherwise, in trigger mode 2 with the driver's enabled
            // flag clear and outside driver state 2, acquisition is stopped.
            case 9:
                this.frameRate.tick();
                this.sessionLog.countTick();
                if (this.sequencer.pendingAction > 0) {
                    this.stopAcquisition();
                    RangeTable seq = this.sequencer;
                    ChannelRange[] voltages = null;
                    if (seq.scope.device != null) {
                        voltages = seq.scope.device.bands;
                    }

                    boolean valid = false;
                    int voltIndex;

                    switch(seq.channelMode) {
                        // Zero-level step: the label gains the gain value, the zero level from
                        // commitOffset and the peak-to-peak spread in mV, e.g. max 0.012 and min
                        // -0.008 give 20 mVpp.
                        case 0:
                            if (seq.hidden) {
                                // Value cut to three decimals: 0.12345 × 1000 = 123.45, truncated
                                // to 123, shown as 0.123.
                                seq.label += ((float)((int)((float)voltages[seq.scope.getProbeIndex(0)].frequency * 1000.0F))) / 1000.0F + "V ";

                                for(int i = 0; i < seq.scope.getChannelCount(); ++i) {

                                    double caliLevel = seq.scope.getChannel(i).commitOffset();
                                    ChannelState ch2 = seq.scope.getChannel(i);
                                    double vAmplitude = (ch2.maxSample - ch2.minSample) * 1000.0D;
                                    seq.label += "\t zero lvl: " + seq.signedFormat.format(caliLevel) + "V ";
                                    seq.label += " (" + seq.levelFormat.format(vAmplitude) + "mVpp) ";
                                }
                                // In an all-channel run, channel 0's gain index drives the step.
                                voltIndex = seq.scope.getProbeIndex(0) + 1;
                            } else {
                                double caliLevel = seq.selectedChannel.commitOffset();
                                ChannelState ch2 = seq.selectedChannel;
                                double vAmplitude = (ch2.maxSample - ch2.minSample) * 1000.0D;
                                seq.label += "CH" + (seq.mode + 1) + " " + (int)((float)voltages[seq.scope.getProbeIndex(seq.mode)].frequency * 1000.0F) / 1000.0F + "V" + " \t zero lvl: " + NumberFormat2.formatWithUnit(caliLevel, 4);
                                seq.label = seq.label + " (" + seq.levelFormat.format(vAmplitude) + " mVpp) ";
                                voltIndex = seq.scope.getProbeIndex(seq.mode) + 1;
                            }

                            // Each step ends its label line and sends 12 to the handler given to
                            // startCalibration.
                            seq.label = ((StringBuilder)(new StringBuilder()).append(seq.label).append("\n")).toString();
                            if (seq.listener != null) {
                                seq.listener.setSize(12);
                            }
                            // While the next gain index is below the range count it is applied and
                            // measured again after 500 ms; otherwise the run is complete and
                            // notifyChange is called.
                            if (voltIndex < seq.index) {
                                if (seq.hidden) {
                                    for(int i = 0; i < seq.scope.getChannelCount(); ++i) {
                                        seq.scope.setProbeIndex(i, voltIndex);
                                    }
                                } else {
                                    seq.scope.setProbeIndex(seq.mode, voltIndex);
                                }

                                seq.scope.scheduleRefresh(500);
                            } else {
                                seq.notifyChange();
                            }
                            return;
                        // Gain step: the multiplier is threshold over the measured mean; threshold
                        // 5.0 with mean 4.0 gives 1.25, which is accepted, while mean 2.0 gives
                        // 2.5, outside 0.5..2, and is labelled WARN.
                        case 1:
                            ChannelState ch2 = seq.selectedChannel;
                            double mult = seq.threshold / ch2.mean;
                            seq.label += "CH" + (seq.mode + 1) + " " + voltages[seq.scope.getProbeIndex(seq.mode)].frequency + "V multiplier: " + seq.signedFormat.format(mult);
                            ch2 = seq.selectedChannel;
                            mult = seq.threshold / ch2.mean;
                            // An infinite multiplier, as from a zero mean, is not stored and
                            // counts as invalid; a finite one outside 0.5..2 is still stored at
                            // the channel's maxIndices entry, only flagged.
                            if (!Double.isInfinite(seq.threshold) && !Double.isInfinite(mult)) {
                                valid = !(Math.abs(mult) > 2.0D) && !(Math.abs(mult) < 0.5D);
                                ch2.store.scaleValues[ch2.channelIndex][ch2.store.maxIndices[ch2.channelIndex]] = mult;
                                ch2.store.save();
                                ch2.updateScale();
                            }

                            if (!valid) {
                                seq.label = ((StringBuilder)(new StringBuilder()).append(seq.label).append(" -> WARN!")).toString();
                            }

                            voltIndex = seq.scope.getProbeIndex(seq.mode) + 1;
                            seq.label = ((StringBuilder)(new StringBuilder()).append(seq.label).append("\n")).toString();
                            if (seq.listener != null) {
                                seq.listener.setSize(12);
                            }

                            // Before the next measurement its multiplier is reset to 1.0, as
                            // startCalibration does for the first index.
                            if (voltIndex < seq.index) {
                                seq.scope.setProbeIndex(seq.mode, voltIndex);
                                ChannelState ch3 = seq.selectedChannel;
                                ch3.store.scaleValues[ch3.channelIndex][voltIndex] = 1.0D;
                                ch3.store.save();
                                ch3.updateScale();
                                seq.scope.scheduleRefresh(500);
                            } else {
                                seq.notifyChange();
                            }
                            return;
                        default:
                            return;
                    }
                } else if (TriggerController.instance.mode == 2 && this.device != null && !this.device.enabled && !this.isRollMode()) {
                    this.stopAcquisition();
                }
                break;
            // Timebase steps relative to the settings' defaultIndex; stepping down from 0 passes
            // -1, which setTimeBase reads as maxLevel.
            case 1809:
                this.setTimeBase(this.getTriggerPosition() + 1);
                return;
            case 1810:
                this.setTimeBase(this.getTriggerPosition() - 1);
                return;
            // Swaps the trigger source between channels 0 and 1; any source other than 0 moves to
            // 0.
            case 1811:
                if (this.device == null) return;

                if(TriggerController.instance.index == 0) {
                    this.setTriggerSource(1);
                }else {
                    this.setTriggerSource(0);
                }

                return;
            // Flips the slope between 0 and 1 through the trigger's settings, only while they
            // report a connection.
            case 1812: {
                TriggerController trigger = TriggerController.instance;
                if (!trigger.settings.isConnected()) return;

                if (trigger.flags == 0) {
                    trigger.settings.setTriggerSlope(1);
                } else {
                    trigger.settings.setTriggerSlope(0);
                }

                return;
            }
            // Starts when stopped, stops when running, or shows a toast outside states 5 to 7.
            case 1813:
                if( this.isConnected() ) {
                    if( this.isStopping() ) this.stopAcquisition();
                    else this.startAcquisition();
                } else App.showToastResource( R.string.not_connected );
                return;
            case 1814:
                this.toggleChannel(0);
                return;
            case 1815:
                this.toggleChannel(1);
                return;
            case 1822:
                TriggerController.instance.advanceState();
                return;
            case 1823: {
                if (this.device == null) return;
                // Moves the trigger level by one fiftieth of the trigger channel's upperLimit:
                // scale 1.0 with upperLimit 5.0 gives 1.1 here and 0.9 for 1824.
                float level = (float) ((double) TriggerController.instance.scale + (double) this.device.getChannel(TriggerController.instance.index).upperLimit / 50.0D);
                this.device.setLevel(level);
                return;
            }
            case 1824: {
                if (this.device == null) return;
                float level = (float) ((double) TriggerController.instance.scale - (double) this.device.getChannel(TriggerController.instance.index).upperLimit / 50.0D);
                this.device.setLevel(level);
                return;
            }
            // Codes 1829 to 1832 step the gain or range index, wrapping to 0, for channels 0 and
            // 1.
            case 1829:
                this.stepProbeIndex(0);
                return;
            case 1830:
                this.stepChannelOffset(0);
                return;
            case 1831:
                this.stepProbeIndex(1);
                return;
            case 1832:
                this.stepChannelOffset(1);
                return;
            // Passed to the driver only, not to the listener.
            case 1902: case 1903:
            case 1904: case 1905:
                if (this.device != null) {
                    this.device.setSize(value);
                }
                return;
            // USB device event: the old driver is released and a new one is chosen from the vendor
            // and product ids. For several ids a device showing more than one interface or
            // endpoint gets a firmware upload instead of a driver on this pass. Any path that
            // creates no driver leaves the state at 14, or at 11 where set.
            case 20: {
                if (this.listener != null) {
                    this.listener.setSize(value);
                }

                if (this.device != null) {
                    this.transport.closeConnection();
                    this.device.release();
                    this.device = null;
                }

                // No USB device attached: report state 0 and stop.
                if (this.transport.device == null) {
                    this.setState(0);
                    return;
                }
                this.setState(14);
                // pick the driver from the USB vendor and product ids
                int vendorId = this.transport.device.getVendorId();
                int productId = this.transport.device.getProductId();
                DeviceState scanInfo2;
                boolean known;
                switch (vendorId) {
                    case 1204:
                        this.transport.mode = 0;
                        this.transport.endpointIndex = 0;
                        // More than one interface means a firmware upload; otherwise the driver is
                        // created, with the boolean false for these two ids and true for 24618.
                        if (productId == 24610 || productId == 8224) {
                            if (this.transport.device.getInterfaceCount() > 1) {
                                this.firmwareLoader.uploadFirmware("hscope-hantek-6022be.fw");
                                return;
                            }
                            this.device = new HighResEngine(this, false);
                            this.setState(5);
                            return;
                        }
                        if (productId == 24618) {
                            if (this.transport.device.getInterfaceCount() > 1) {
                                this.firmwareLoader.uploadFirmware("hscope-hantek-6022bl.fw");
                                return;
                            }
                            this.device = new HighResEngine(this, true);
                            this.setState(5);
                            return;
                        }
                        // Among ids in the shared table, three get a firmware upload and none gets
                        // a driver; the rest end here without action.
                        known = false;
                        for (int b = 0; b < 6; b++) {
                            if (productId == dsoProductIds[b]) {
                                known = true;
                                break;
                            }
                        }
                        if (known) {
                            if (productId == 8336) {
                                this.firmwareLoader.uploadFirmware("dso2090.fw");
                            }
                            if (productId == 8528) {
                                this.firmwareLoader.uploadFirmware("dso2150.fw");
                            }
                            if (productId == 8784) {
                                this.firmwareLoader.uploadFirmware("dso2250.fw");
                            }
                            return;
                        }
                        // This id uses transport mode 1 for the firmware upload and mode 0 for the
                        // driver.
                        if (productId == 24611) {
                            if (this.transport.device.getInterfaceCount() > 1) {
                                this.transport.mode = 1;
                                this.transport.endpointIndex = 0;
                                this.firmwareLoader.uploadFirmware("hscope-hantek-pso2020.fw");
                                return;
                            }
                            this.transport.mode = 0;
                            this.transport.endpointIndex = 0;
                            this.device = new ScopeSampler(this);
                            this.setState(5);
                            return;
                        }
                        if (productId == 4100) {
                            this.device = new Scope4100Device(this);
                            this.setState(5);
                        }
                        return;
                    case 1205:
                        // Two ids get AudioEncoder; other ids found in the shared table get
                        // ChannelController2 with the product id.
                        if (productId != 27870 && productId != 24590) {
                            known = false;
                            for (int b = 0; b < 6; b++) {
                                if (productId == dsoProductIds[b]) {
                                    known = true;
                                    break;
                                }
                            }
                            if (known) {
                                this.device = new ChannelController2(this, productId);
                                this.setState(5);
                            }
                            return;
                        }
                        this.device = new AudioEncoder(this);
                        this.setState(5);
                        return;
                    // The driver is created without setState(5), so the state stays 14; the same
                    // holds for ScopeBoard below.
                    case 1923:
                        if (productId == 22309) {
                            this.device = new OscilloscopeController(this);
                        }
                        return;
                    case 2217:
                        if (productId == 20) {
                            if (this.transport.device.getInterfaceCount() > 1) {
                                this.transport.mode = 1;
                                this.transport.endpointIndex = 0;
                                this.firmwareLoader.uploadFirmware("hscope-armfly-axpro.fw");
                                return;
                            }
                            this.transport.mode = 0;
                            this.transport.endpointIndex = 0;
                            this.device = new AxproDevice(this);
                            this.setState(5);
                        }
                        return;
                    case 2341:
                        if (productId == 14465) {
                            if (this.transport.device.getInterfaceCount() > 1) {
                                this.transport.mode = 1;
                                this.transport.endpointIndex = 0;
                                this.firmwareLoader.uploadFirmware("hscope-mdso-la.fw");
                                return;
                            }
                            this.transport.mode = 0;
                            this.transport.endpointIndex = 0;
                            this.device = new ScopeRenderer(this);
                            this.setState(5);
                        }
                        return;
                    // Two vendor ids share this branch and accept either product id.
                    case 4369:
                    case 33026:
                        this.transport.mode = 0;
                        this.transport.endpointIndex = 0;
                        if (productId != 33026 && productId != 8738) {
                            return;
                        }
                        if (this.transport.getEndpointCount2() > 1) {
                            // The preference defaults to 1, so the transport is reset before the
                            // upload unless the stored value differs.
                            if (PrefsStore.getInt("3302633026M", 1) == 1) {
                                UsbResetHelper.reset(this.transport);
                            }
                            this.firmwareLoader.uploadFirmware("hscope-sainsmart-dds120.fw");
                            return;
                        }
                        this.device = new ScopeDevice2(this);
                        this.setState(5);
                        return;
                    // The driver type comes from DeviceState.detectDeviceType over the transport;
                    // types 3 and 4 close the USB connection before their driver is created and
                    // prepared, and a failed detection creates nothing.
                    case 7504:
                        if (productId == 24654) {
                            scanInfo2 = new DeviceState();
                            if (scanInfo2.detectDeviceType(this.transport)) {
                                if (scanInfo2.deviceType == 0) {
                                    this.device = new NetScopeDevice(this, scanInfo2);
                                }
                                if (scanInfo2.deviceType == 1) {
                                    this.device = new OscilloscopeDevice(this, scanInfo2);
                                }
                                if (scanInfo2.deviceType == 3) {
                                    this.transport.closeConnection();
                                    this.device = new ScopeDevice(this, scanInfo2);
                                    this.device.prepare();
                                }
                                if (scanInfo2.deviceType == 4) {
                                    this.transport.closeConnection();
                                    this.device = new DeviceInfo2(this, scanInfo2);
                                    this.device.prepare();
                                }
                            }
                        }
                        return;
                    case 21317:
                        if (productId == 4660) {
                            this.device = new ScopeBoard(this);
                        }
                        return;
                    // The ids are tested one after another without returning in between; the
                    // Oscilloscope and SensorController drivers lead to state 5 only if
                    // notifyEnabled, otherwise 11.
                    case 33554:
                        if (productId == 33554) {
                            this.transport.mode = 0;
                            this.transport.endpointIndex = 0;
                            if (this.transport.getEndpointCount2() > 1) {
                                UsbResetHelper.reset(this.transport);
                                this.firmwareLoader.uploadFirmware("osc802.fw");
                            } else {
                                this.device = new BoardController(this);
                                this.setState(5);
                            }
                        }
                        if (productId == 35330 || productId == 34817) {
                            if (this.transport.getEndpointCount2() > 1) {
                                UsbResetHelper.reset(this.transport);
                                this.firmwareLoader.uploadFirmware("oscA02.fw");
                            } else {
                                this.device = new Oscilloscope(this);
                                if (this.device.notifyEnabled) {
                                    this.setState(5);
                                } else {
                                    this.setState(11);
                                }
                            }
                        }
                        if (productId == 35370) {
                            if (this.transport.getEndpointCount2() > 1) {
                                UsbResetHelper.reset(this.transport);
                                this.firmwareLoader.uploadFirmware("oscH02.fw");
                                return;
                            }
                            this.device = new SensorController(this);
                            if (this.device.notifyEnabled) {
                                this.setState(5);
                            } else {
                                this.setState(11);
                            }
                        }
                        return;
                    case 54434:
                        if (productId == 22113) {
                            // A single endpoint goes straight to the driver; otherwise the model
                            // is identified through endpoint 1 by three request-response
                            // exchanges, each needing at least one byte back.
                            if (this.transport.getEndpointCount2() == 1) {
                                this.transport.mode = 0;
                                this.transport.endpointIndex = 0;
                                this.device = new ScopeModel(this);
                                this.setState(5);
                            } else {
                                NamedValue address = new NamedValue();
                                this.transport.mode = 0;
                                this.transport.endpointIndex = 1;
                                String str = null;
                                if (this.transport.connect() != 2) {
                                    this.setSize(23);
                                } else {
                                    int bytesRead;
                                    byte[] responseBuffer = new byte[512];
                                    String searchCmd = "ffffffffff" + "1122334455";
                                    bytesRead = DeviceReader.readWithRetry( this.transport, searchCmd, responseBuffer );
                                    if (bytesRead >= 1) {
                                        searchCmd = "2923be84e1";
                                        bytesRead = DeviceReader.readWithRetry( this.transport, searchCmd, responseBuffer);
                                        if (bytesRead >= 1) {
                                            // The third request is the second request string
                                            // followed by the hex of the bytes received.
                                            String addrHex = searchCmd.concat(ByteUtils.bytesToHex(responseBuffer, bytesRead));
                                            if (DeviceReader.readWithRetry( this.transport, addrHex, responseBuffer ) >= 1) {
                                                // Characters 17 to 29 of the reply form the
                                                // identifier, whose characters 4 to 6 then choose
                                                // between a firmware upload and the driver on
                                                // endpoint 2.
                                                str = new String(responseBuffer).substring(17, 30);
                                            }
                                        }
                                    }
                                }
                                address.value = str;
                                // No identifier, from a failed connect or an empty reply, gives
                                // state 11.
                                if (address.value == null) {
                                    this.setState(11);
                                    return;
                                }
                                if (address.value != null && address.value.length() >= 7 && address.value.substring(4, 7).equals( "205" )) {
                                    this.transport.mode = 0;
                                    this.transport.endpointIndex = 0;
                                    this.firmwareLoader.uploadFirmware("hscope-instrustar-isds205.fw");
                                    return;
                                }
                                // Any other identifier falls through to the 22112 test below,
                                // which does not match, so nothing is created.
                                if (address.value != null && address.value.length() >= 7 && address.value.substring(4, 7).equals("210")) {
                                    this.transport.mode = 0;
                                    this.transport.endpointIndex = 2;
                                    this.device = new ScopeController2(this);
                                    this.setState(5);
                                    return;
                                }
                            }
                        }
                        if (productId == 22112) {
                            if (this.transport.getEndpointCount2() > 1) {
                                this.transport.mode = 0;
                                this.transport.endpointIndex = 0;
                                this.firmwareLoader.uploadFirmware("hscope-mdso-la.fw");
                                return;
                            }
                            this.transport.mode = 0;
                            this.transport.endpointIndex = 0;
                            this.device = new ScopeEngine2(this);
                            this.setState(5);
                        }
                        return;
                    default:
                        return;
                }
            }
            // Network device event: the driver is chosen from the transport's serial name. Two
            // names get a driver at once without prepare; four others map to DeviceState types
            // with connection type 2.
            case 21: {
                if (this.listener != null) {
                    this.listener.setSize(value);
                }

                if (this.device != null) {
                    this.stopAcquisition();
                    this.transport.closeConnection();
                    this.device.release();
                    this.device = null;
                }

                if (this.transport.serial.equals("IDSO")) {
                    this.device = new ScopeListener(this);
                    return;
                }

                if (this.transport.serial.toUpperCase().equals("FOSC")) {
                    this.device = new OscilloscopeScreen(this);
                    return;
                }

                String name = this.transport.serial;

                DeviceState scanInfo = null;

                if (name.equals("OSC1004")) {
                    scanInfo = new DeviceState(3);
                    scanInfo.connectionType = 2;
                } else if (name.equals("HS502")) {
                    scanInfo = new DeviceState(4);
                    scanInfo.connectionType = 2;
                } else if (name.equals("HS402")) {
                    scanInfo = new DeviceState(1);
                    scanInfo.connectionType = 2;
                } else if (name.length() > 5 && name.substring(0, 6).equals("HS-ACC")) {
                    scanInfo = new DeviceState(2);
                    scanInfo.connectionType = 2;
                }

                if (scanInfo == null) return;
                this.device = null;
                int type = scanInfo.deviceType;
                if (type == 1) {
                    this.device = new OscilloscopeDevice(this, scanInfo);
                } else if (type == 2) {
                    // Type 2 creates no driver here: the device's /info page is fetched
                    // asynchronously, and the result goes to MultiCallback with code 18 and the
                    // scan info.
                    final InetAddress ip = this.transport.address;
                    final MultiCallback callback = new MultiCallback(this, 18, scanInfo);
                    ip.getHostAddress();
                    String path = "http://" + ip.getHostAddress() + "/info";
                    Retrofit retrofit;
                    // The Retrofit instance is built once with RetrofitHolder's interceptor and
                    // kept in RetrofitHolder for later calls.
                    if (RetrofitHolder.retrofit != null) {
                        retrofit = RetrofitHolder.retrofit;
                    } else {
                        OkHttpClient.Builder builder = new OkHttpClient.Builder();
                        builder.interceptors().add(RetrofitHolder.interceptor);
                        OkHttpClient client = builder.build();
                        RetrofitHolder.retrofit = new Retrofit.Builder().baseUrl("http://127.0.0.1/")
                                .addConverterFactory(GsonConverterFactory.create())
                                .client(client).build();
                        retrofit = RetrofitHolder.retrofit;
                    }
                    FileDownloadApi api = retrofit.create(FileDownloadApi.class);
                    Call call = api.downloadFile(path);
                    ApiCallback2 apiCallback = new ApiCallback2(callback, 1);
                    call.enqueue(apiCallback);
                } else if (type == 4) {
                    this.device = new DeviceInfo2(this, scanInfo);
                } else if (type == 3) {
                    this.device = new ScopeDevice(this, scanInfo);
                }

                // prepare runs only for types 1, 3 and 4, since type 2 leaves device null.
                if( this.device != null ) this.device.prepare();
                return;
            }
            // Bluetooth event: the checks run in order and a later match replaces an earlier
            // driver, so HsAccelDevice2 wins over DeviceConnectionPage; the third check needs a
            // successful type detection over the transport.
            case 22: {
                if (this.listener != null) {
                    this.listener.setSize(value);
                }

                if (this.device != null) {
                    this.transport.closeConnection();
                    this.device.release();
                    this.device = null;
                }

                BluetoothDevice btDevice = BluetoothScanner.getInstance().targetDevice;
                if (DeviceConnectionPage.isSupported(btDevice)) {
                    this.device = new DeviceConnectionPage();
                }

                if (HsAccelDevice2.isSupported(btDevice)) {
                    this.device = new HsAccelDevice2(this);
                }

                if (btDevice != null && DeviceState.isHs10xDevice(btDevice)) {
                    DeviceState scan = new DeviceState();
                    if (scan.detectDeviceType(this.transport)) {
                        if (scan.deviceType == 0) {
                            this.device = new NetScopeDevice(this, scan);
                        }

                        if (scan.deviceType == 1) {
                            this.device = new OscilloscopeDevice(this, scan);
                        }
                    }
                }
                return;
            }
            default:
                break;
        }

        TriggerController controller = TriggerController.instance;
        switch (value) {
            case 200:
                // While the settings report roll mode, a non-zero trigger mode is set back to 0.
                if (controller.settings.isRollMode() && controller.mode != 0) {
                    controller.settings.setTriggerMode(0);
                }
                break;
            case 9:
                // In trigger mode 2 the first frame marks the trigger as fired and dispatches 204.
                if (controller.mode == 2 && !controller.triggered) {
                    controller.triggered = true;
                    MainActivity.dispatchCommand(204);
                }
                break;
            case 7:
                // The fired flag is cleared whenever state 7 is broadcast, that is at each
                // acquisition start, and 204 is dispatched again.
                if (controller.triggered && controller.triggered) {
                    controller.triggered = false;
                    MainActivity.dispatchCommand(204);
                }
                break;
        }
        // Reached by every code that no return above ended.
        if( this.listener != null ) this.listener.setSize(value);
    }

    /**
     * Advances the range index, wrapping to 0 past the last probe counted by ProbesManager: with 3
     * probes, index 2 goes to 0.
     */
    public final void stepChannelOffset(int channel) {
        if (this.device != null && this.getChannel(channel) != null) {
            int idx = this.getChannelOffset(channel) + 1;
            if (idx > ProbesManager.countProbes(channel) - 1) {
                idx = 0;
            }

            this.setChannelOffset(channel, idx);
        }
    }

    /**
     * Advances the gain index with wrap-around: with 4 ranges, 3 goes back to 0. Unlike
     * setProbeIndex it neither checks for a change nor clears inversion.
     */
    public final void stepProbeIndex(int channel) {
        if (this.device != null && this.getChannel(channel) != null) {
            int idx = this.device.getChannel(channel).value + 1;
            if (idx > this.device.getChannel(channel).ranges.length - 1) {
                idx = 0;
            }

            this.device.setChannelGain(channel, idx);
        }
    }

    /** Run 100 ms after resetDevice: the hub falls back to the given state (0 = no device). */
    public final void shutdown(int state) {
        this.setState(state);
    }

    /**
     * Releases the driver and, unless it was the simulated model, schedules a PollTask with state
     * 7; isSimulated is read first because the model is unknown once device is null.
     */
    public final void resetDevice() {
        boolean simulated = this.isSimulated();
        if (this.device != null) {
            this.device.release();
            this.device = null;
        }

        ProbesManager.getInstance().getClass();
        if (!simulated) {
            Timer t = new Timer();
            TimerTask task = new PollTask(this, 7);
            t.schedule(task, 100L);
        }

    }

    /**
     * Band value 1 as an int; 0 without a driver.
     */
    public final int getMemoryDepth() {
        return this.device != null ? (int)this.device.getBandValue(1) : 0;
    }

    public final ChannelRange[] getVoltageLevels() {
        return this.device != null ? this.device.getRanges() : null;
    }

    public final ChannelState getChannel(int index) {
        return this.device != null ? this.device.getChannel(index) : null;
    }

    public final float[] getWaveform(int channel) {
        return this.device != null ? this.device.floatBuffers[channel] : null;
    }

    /**
     * Returns the channel's lsb only for indices below the channel count, 0.0 otherwise.
     */
    public final double getChannelValue(int channel) {
        return this.device != null && channel <= this.device.getBandValue(8) - 1.0D ? this.device.getChannel(channel).lsb : 0.0D;
    }

    /**
     * Type 0 gives upperLimit, 1 lowerLimit, 2 fullScale, 3 precision when modeIndex is 0 and
     * channelConfig.mode otherwise; 1.0 without a channel and 0.0 for other types.
     */
    public final double getChannelParam(int ch, int channelLimitType) {
        if (this.getChannel(ch) == null) {
            return 1.0D;
        } else {
            switch(channelLimitType) {
                case 0:
                    return this.getChannel(ch).upperLimit;
                case 1:
                    return this.getChannel(ch).lowerLimit;
                case 2:
                    return this.getChannel(ch).fullScale;
                case 3:
                    ChannelState ch2 = this.getChannel(ch);
                    return ch2.modeIndex == 0 ? (double)ch2.precision : (double)ch2.channelConfig.mode;
                default:
                    return 0.0D;
            }
        }
    }

    public final int getProbeIndex(int channel) {
        if (this.device == null) return 0;
        return this.getChannel(channel) != null ? this.device.getChannel(channel).value : 0;
    }

    public final byte[] getDigitalData() {
        return this.device != null && this.device.getProvider() != null ? this.device.getProvider().buffer : null;
    }

    public final OptionGroup getChannelInfo(int index) {
        if (this.device == null) return null;
        return index <= this.device.controls.length - 1 ? this.device.controls[index] : null;
    }

    public final String getModel() {
        return this.device != null ? this.device.deviceId : null;
    }

    public final int getChannelCount() {
        return this.device != null ? (int)this.device.getBandValue(8) : 0;
    }

    public final int getDigitalChannelCount() {
        return this.device != null && this.device.getProvider() != null ? (int)this.device.getBandValue(5) : 0;
    }

    /**
     * 1024 until a driver reports its frameLength.
     */
    public final int getBufferSize() {
        return this.device == null ? 1024 : this.device.frameLength;
    }

    public final double getParameter(int param) {
        return this.device != null ? this.device.getBandValue(param) : 0.0D;
    }

    public final ChannelConfig4 getProbe(int index) {
        if (this.device == null) return null;
        return this.getChannel(index) != null ? this.device.getChannel(index).channelConfig : null;
    }

    public final int getChannelOffset(int index) {
        if (this.device == null ) return 0;
        return this.getChannel(index) != null ? this.device.getChannel(index).modeIndex : 0;
    }

    /**
     * Same choice as type 3 of getChannelParam, as an int, with 4 when no channel exists.
     */
    public final int getChannelRange(int index) {
        if (this.device == null || this.getChannel(index) == null ) return 4;
        ChannelState ch2 = this.device.getChannel(index);
        return ch2.modeIndex == 0 ? ch2.precision : ch2.channelConfig.mode;
    }

    /**
     * defaultIndex of the driver's settings, used by codes 1603, 1809 and 1810 as the current
     * timebase position; 0 when unavailable.
     */
    public final int getTriggerPosition() {
        return this.device != null && this.device.settings != null ? this.device.settings.defaultIndex : 0;
    }

    public final float getTriggerVoltage() {
        return this.device != null && this.device.getRanges() != null && this.device.getCurrentRange() != null
            ? (float)this.device.getCurrentRange().frequency : 0.0F;
    }

    /**
     * Connected covers states 5, 6 and 7; states 11 and 14 do not count.
     */
    public final boolean isConnected() {
        return this.state == 5
            || this.state == 6
            || this.state == 7;
    }

    public final boolean isChannelEnabled(int index) {
        return this.device != null && this.device.getChannel(index) != null ? this.device.getChannel(index).isActive() : false;
    }

    /**
     * Driver state 2, the same test setChannelEnabled, setChannelCoupling and setTriggerMode make
     * directly on the driver.
     */
    public final boolean isRollMode() {
        return this.device != null && this.device.state == 2;
    }

    /**
     * Connected and the driver's modelCode is not 1024.
     */
    public final boolean isAcquiring() {
        if (this.device == null) return false;
        return this.isConnected() && this.device.modelCode != 1024;
    }
}
