/*
 * Adapts SoundEngine to a USB scope board. The constructor lays out two raw buffers with header
 * and payload views, builds the timebase and volt tables and three delayed tasks, calls init,
 * wraps the transport, and only then queues the first task. connectDevice runs the connect
 * sequence: a probe, a descriptor read that yields the version string, serial, probe setting and
 * calibration, an optional firmware upload, and initial register writes, ending by posting a
 * kind-1 task. The overridden setters only post tasks to taskQueue; the static apply helpers reach
 * the superclass setters through private wrappers so that a queued task can apply the change
 * directly.
 */
package com.mideto;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Timer;
import java.util.zip.CRC32;

/**
 * ScopeBoard — capture handler for the USB board scope. On connect it reads the board
 * descriptor and calibration, uploads the FPGA firmware from the assets when the board
 * asks for it, and then maps the UI settings onto board registers.
 */
public class ScopeBoard extends SoundEngine {

    /**
     * Filled in connectDevice from the 2002-byte descriptor reply as 3 x 2 x 10 shorts, and passed
     * to every applyControl call in applyTriggerSetup.
     */
    public final Table3D calibration = new Table3D();

    /**
     * 5211 bytes = an 11-byte prefix + a 100-byte header + a 5100-byte payload, matching the views
     * built in the constructor.
     */
    public volatile byte[] rawBuffer;
    public volatile byte[] rawBufferAlt;
    /**
     * wrap(array, 11, 100) leaves position 11 and limit 111, so payload starts at byte 111 and its
     * 5100 bytes end exactly at 5211.
     */
    public final ByteBuffer header;
    public final ByteBuffer payload;

    /**
     * Same layout as header and payload, over rawBufferAlt.
     */
    public final ByteBuffer altHeader;
    public final ByteBuffer altPayload;
    public final Transport transport;
    /**
     * Assigned only when connectDevice gets probe reply 1; getInfoText and the version lookup
     * during firmware upload read it.
     */
    public ConfigSet deviceInfo;

    public boolean ready = true;
    /**
     * canStart and release cancel it and set it to null, so a timer is cancelled at most once
     * through these paths.
     */
    public Timer refreshTimer;

    /**
     * Created late in connectDevice; applyTimebase, applyTriggerSetup and applyChannelGain write
     * through it, so they need that step to have run.
     */
    public RegisterWriter registerWriter;


    public ScopeBoard(ScopeController5 hidHandler) {
        this.modelCode = 463657194;
        this.autoMode = true;
        this.maxLevel = 4;
        this.gainEnabled = true;
        this.rawBuffer = new byte[5211];
        this.rawBufferAlt = new byte[5211];

        this.header = ByteBuffer.wrap(this.rawBuffer, 11, 100).order(ByteOrder.LITTLE_ENDIAN);
        this.payload = ByteBuffer.wrap(this.rawBuffer, this.header.limit(), 5100).order(ByteOrder.LITTLE_ENDIAN);
        this.altHeader = ByteBuffer.wrap(this.rawBufferAlt, 11, 100).order(ByteOrder.LITTLE_ENDIAN);
        this.altPayload = ByteBuffer.wrap(this.rawBufferAlt, this.altHeader.limit(), 5100).order(ByteOrder.LITTLE_ENDIAN);

        // Intervals and codes pair by index; the codes are not in order (43 and 42 sit among the
        // larger intervals) and are the same values applyTimebase switches on.
        double[] timeIntervals = new double[]{2500.0, 5000.0, 12500.0, 25000.0, 50000.0, 125000.0, 250000.0, 500000.0, 1.25E6, 2.5E6, 5E6, 1.25E7, 2.5E7, 5E7, 1E8};
        int[] timeCodes = new int[]{12, 11, 10, 9, 8, 7, 6, 5, 43, 4, 42, 3, 2, 1, 0};
        ChannelRange[] timebase = new ChannelRange[timeCodes.length];
        for (int ti = 0; ti < timeCodes.length; ++ti) {
            timebase[ti] = new ChannelRange(timeIntervals[ti], timeCodes[ti]);
        }
        this.selectRange(timebase, 125000.0, 1.25E7);

        // Codes equal their indices, so a gain index 0..9 selects the span at that position.
        double[] voltSpans = new double[]{0.025, 0.05, 0.1, 0.25, 0.5, 1.0, 2.5, 5.0, 10.0, 25.0};
        int[] voltCodes = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        ChannelRange[] vr = new ChannelRange[voltCodes.length];
        for (int vi = 0; vi < voltCodes.length; ++vi) {
            vr[vi] = new ChannelRange(voltSpans[vi], voltCodes[vi]);
        }
        this.bands = vr;

        // Set before the tasks below, because mainTask takes maxThreshold as its third argument.
        this.maxThreshold = 10;

        // pollTask is scheduled by canStart and applyChannelGain, extraTask by onStop.
        this.pollTask = new DelayedTask(3, new AcquisitionTask5(this, 2), 0);
        this.mainTask = new DelayedTask(5, new AcquisitionTask5(this, 3), this.maxThreshold);
        this.extraTask = new DelayedTask(4, new AcquisitionTask5(this, 4), 0);

        // init runs before the Transport is built, so this.transport is still null during
        // init.
        this.init(hidHandler, 2, 8, null, 0);

        // Built only after init has run, so the first task below is queued once transport is
        // non-null; connectDevice reads board.transport directly.
        final Transport serial = new Transport(hidHandler.transport, this);
        this.transport = serial;

        this.taskQueue.schedule(new DelayedTask(0, new AcquisitionTask5(this, 0), 0));
    }

    /**
     * Reads the board descriptor and calibration, uploads the FPGA firmware when needed
     * and writes the initial register setup.
     */
    public static void connectDevice(ScopeBoard board) {
        // response becomes byte 1 of the reply, or -1 when the send fails, nothing is read, or a
        // NullPointerException is thrown anywhere in the exchange.
        Transport commander = board.transport;
        byte response;
        try {
            if (commander.sendChecked(HexCodec.fromHex("014000000156"))) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                if (commander.port.readBulk(commander.replyBuffer) > 0) {
                    response = commander.replyBuffer[1];
                } else {
                    response = -1;
                }
            } else {
                response = -1;
            }
        } catch (NullPointerException ex) {
            response = -1;
        }
        if (response == 1) { // 0x01 == model supported

            board.deviceInfo = new ConfigSet(2, 10);

            // Only a reply of exactly 2002 bytes is kept; any other count, including -1, sets
            // pureData to null.
            byte[] pureData = new byte[2002];
            int received;
            try {
                if (board.transport.sendChecked(HexCodec.fromHex("B0010000000101"))) {
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    received = board.transport.port.readBulk(pureData);
                } else {
                    received = -1;
                }
            } catch (NullPointerException ex) {
                received = -1;
            }
            if (received != 2002) {
                pureData = null;
            } else {
                CRC32 crc32 = new CRC32();
                crc32.update(pureData, 2, 2000);
            }

            // The reply is copied into the session state only when it was kept and has the same
            // length as the state buffer.
            SessionHolder pdata = new SessionHolder(board.deviceInfo);
            byte[] frameData = pdata.state.data;
            if (pureData != null && pureData.length == frameData.length) {
                System.arraycopy(pureData, 0, frameData, 0, frameData.length);
                if (frameData[0] == (byte) 0xAA && frameData[1] == 0x55) {
                    ByteUtils2.readIntLittleEndian(frameData, 2);
                }
            }
            // Parsing starts 200 bytes past the buffer's position: one byte, then two C strings,
            // the label (checked below for the version) and the unit (shown as SN by getInfoText).
            ByteBuffer buf = pdata.state.asBuffer();
            buf.position(buf.position() + 200);
            short tam;

            ConfigSet d = (ConfigSet) pdata.connection;

            {
                ChannelConfig3 devinf = d.lock;
                List<Boolean> generator = devinf.enabledFlags;
                tam = buf.get();

                devinf.label = ChannelConfig3.readCString(buf);
                devinf.unit = ChannelConfig3.readCString(buf);

                // tam saves the flags' start p; at most generator.size() flag bytes are read, then
                // the position jumps to p + 100 however many were read, and getShort needs bytes
                // p+100 and p+101, which remaining() > 102 guarantees.
                if (buf.remaining() > 102) {
                    tam = (short) buf.position();
                    for (int i = 0; i < generator.size() && buf.hasRemaining(); ++i) {
                        generator.set(i, buf.get() != 0);
                    }

                    buf.position(tam + 100);
                    {
                        ProbeSettings p = devinf.settings;

                        tam = buf.getShort();

                        // Bit 15 marks an inverted probe; -32769 masks it off and the short cast
                        // drops the sign bits, so 0x8010 gives inverted true and level 16, and
                        // levels above 255 are clamped to 255.
                        p.inverted = tam < 0;

                        p.level = (short) (tam & -32769);
                        if (p.level > 255) {
                            p.level = 255;
                        }
                    }
                }

                // Version by label prefix, after upper-casing: V2.7.0 gives 3, V2.4.623 or V2.6.0
                // give 2, any other V2. or V1. gives 1, any other V gives the number up to the
                // first dot (V5.1 gives 5), and anything else keeps 1.
                String s = d.lock.label.toUpperCase();

                d.version = 1;

                if (s.startsWith("V2.7.0")) {
                    d.version = 3;

                }
                else if (!s.startsWith("V2.4.623") && !s.startsWith("V2.6.0")) {
                    if (!s.startsWith("V2.") && !s.startsWith("V1.")) {
                        if (s.startsWith("V")) {
                            d.version = Integer.parseInt(s.substring(1, s.indexOf(".")));

                        }
                    }
                    else {
                        d.version = 1;

                    }
                }
                else {
                    d.version = 2;

                }
            }
            // A fresh buffer from the state start; each matrix is filled row by row from
            // consecutive shorts, and values at or below zero are stored as 0.
            buf = pdata.state.asBuffer();

            List<MatrixBase> list = ((ConfigSet) pdata.connection).entries;
            for (tam = 0; tam < list.size(); ++tam) {
                int[][] array = list.get(tam).getMatrix();

                int t1 = array.length;
                int t2 = array[0].length;
                for (int i = 0; i < t1; ++i) {
                    for (int i2 = 0; i2 < t2; ++i2) {
                        short amd10 = buf.getShort();
                        array[i][i2] = (short) (amd10 > 0 ? amd10 : 0);
                    }
                }
            }

            Table3D cal = board.calibration;

            // Skipped when pureData was set to null above, so a short reply leaves the calibration
            // as it was.
            if (pureData != null) {
            // Little-endian shorts from byte 6 while the offset is below 2002: offsets 6..2000, so
            // 998 values fill the 1001 slots.
            short[] arrayc10 = new short[pureData.length / 2];
            int offc = 6;
            for (tam = 0; offc < 2000 + 2; ++tam) {
                arrayc10[tam] = (short) ((pureData[offc] & 0xFF | (pureData[offc + 1] & 0xFF) << 8) & 0xFFFF);
                offc += 2;
            }

            // cells are filled in order i, i2, i3 from the first 60 values, so cnt = i*20 + i2*10
            // + i3; cells[1][0][3] comes from arrayc10[23], bytes 52 and 53.
            int cnt = 0;
            for (int i = 0; i < 3; ++i) {
                for (int i2 = 0; i2 < 2; ++i2) {
                    int i3 = 0;
                    while (i3 < 10) {
                        cal.cells[i][i2][i3] = (short) (arrayc10[cnt] & 0xFFFF); ++i3; ++cnt;
                    }
                }
            }
            }

            for (short addr = 0; addr < 2; ++addr) {
            }

            // Asks whether the board needs firmware: response2 is the absolute int from reply
            // bytes 1..4, or the readBulk count when that is not positive.
            Transport loader = board.transport;
            IndexedEntry constantB = ProtocolConstants.constantB;
            int baseAddress = constantB.index;

            int response2;
            if (!loader.sendChecked(MessageBuilder.buildFrame(constantB.addrA, constantB.addrB, baseAddress))) {
                response2 = -1;
            } else {
                byte[] reply = new byte[5];
                response2 = loader.port.readBulk(reply);
                if (response2 > 0) {
                    response2 = Math.abs(ByteUtils2.readIntLittleEndian(reply, 1));
                }
            }
            // The byte cast keeps only the low 8 bits, so 256 also counts as zero, while -1 from a
            // failed send becomes 0xFF and skips the upload.
            if ((byte) response2 == 0) {
                // The board asks for its FPGA firmware: upload the matching asset in chunks.
                UsbScopeDevice handle = board.listener.transport;

                int scopeVersion = board.deviceInfo.version;
                byte[] header_raw = new byte[5];
                boolean b = false;
                A: {
                    InputStream fis;
                    int tamAct;
                    byte[] data0;
                    int tamDatos;
                    try {
                        // Asset names in fw are matched case-insensitively: the first one ending
                        // in .BIN and starting with this version pattern is used.
                        String patternVersion = Helpers.concatIntText(scopeVersion, "VDS1022_FPGAV");

                        // Extract the .BIN filename matching the FPGA version
                        String shortFilename;
                        search: {
                            try {
                                String[] e = App.appContext.getAssets().list("fw");
                                if (e.length > 0) {
                                    for (String fn : e) {
                                        if (fn.toUpperCase().endsWith(".BIN") && fn.toUpperCase().startsWith(patternVersion)) {
                                            shortFilename = fn;
                                            break search;
                                        }
                                    }
                                }
                            } catch (IOException ex) {
                            }
                            // Reached when no asset matches or listing fails; break A then leaves
                            // b false and the method returns without register setup.
                            shortFilename = null;
                        }

                        if (shortFilename == null) {
                            break A;
                        }

                        fis = App.appContext.getAssets().open("fw/".concat(shortFilename));

                        int fle = fis.available();

                        // 9-byte little-endian announce: 4-byte addrA, 1-byte addrB, then the
                        // 4-byte file size taken from available(), sent on endpoint 1 with a 200
                        // ms timeout.
                        ByteBuffer r1 = ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN);

                        CommandSpec constantA = ProtocolConstants.constantA;

                        r1.putInt(constantA.addrA);
                        r1.put((byte) constantA.addrB);
                        r1.putInt(fle);

                        byte[] dataA = r1.array();
                        handle.connection.bulkTransfer(handle.usbInterface.getEndpoint(1), dataA, r1.position(), 200);

                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }

                        handle.readBulk(header_raw);

                        // The reply must start with 'D'; bytes 1..4 give the chunk size tamAct,
                        // which holds 4 index bytes and tamAct - 4 file bytes. With tamAct 4100,
                        // each chunk carries 4096 file bytes and a 40960-byte file sets a progress
                        // maximum of 10.
                        if (header_raw[0] != 'D') {
                            break A;
                        }

                        tamAct = ByteUtils2.readIntLittleEndian(header_raw, 1);
                        data0 = new byte[tamAct];
                        tamDatos = tamAct - 4;

                        MainActivity.updateDrawRect(R.string.text_starting_device, 1, fle / tamDatos, null);
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                        MainActivity.refreshUi();
                        break A;
                    }

                    // posEscritura counts chunks and is handed with data0 to writeIntLittleEndian
                    // before each send; file bytes fill data0 from offset 4. cdesv counts
                    // acknowledged chunks for the progress display.
                    int posEscritura = 0;
                    int cdesv = 0;
                    try {
                        while (true) {
                            // End of stream is the only success exit: one final reply is read, the
                            // stream is closed and b becomes true.
                            if (fis.read(data0, 4, tamDatos) <= -1) {
                                MainActivity.refreshUi();
                                handle.readBulk(header_raw);
                                fis.close();
                                b = true;
                                break A;
                            }
                            ByteUtils2.writeIntLittleEndian(data0, posEscritura);

                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }

                            int wrote = 0;
                            // Each chunk goes out in pieces of at most 1024 bytes, so tamAct 2500
                            // sends 1024, 1024 and 452; wrote sums the returned counts, and -1
                            // returns from bulkTransfer lower the sum.
                            byte[] writeBuffer = new byte[1024];

                            int finishPosition = 0;
                            while (finishPosition < tamAct) {
                                int wPos = tamAct - finishPosition;
                                if (wPos > writeBuffer.length) {
                                    wPos = writeBuffer.length;
                                }
                                try {
                                    System.arraycopy(data0, finishPosition, writeBuffer, 0, wPos);
                                    finishPosition += wPos;

                                    wrote += handle.connection.bulkTransfer(handle.usbInterface.getEndpoint(1), writeBuffer, wPos, 200);
                                } catch (Exception wex) {
                                    wex.printStackTrace();
                                    wrote = -1;
                                    break;
                                }
                            }

                            // A short total or an exception (wrote = -1) aborts the upload with b
                            // still false.
                            if (wrote < tamAct) {
                                MainActivity.refreshUi();
                                break A;
                            }

                            // A 5-byte acknowledgement is read from endpoint 0 after each chunk; a
                            // positive length advances the progress count, but a missing one does
                            // not stop the upload.
                            int tamSub = handle.connection.bulkTransfer(handle.usbInterface.getEndpoint(0), header_raw, 5, 200);
                            handle.lastResult = tamSub;
                            if (tamSub > 0) {
                                ++cdesv;
                                MainActivity.notifyIndexChanged(cdesv);
                            }

                            ++posEscritura;
                        }
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                        MainActivity.refreshUi();
                    }
                }

                // Any upload failure returns here, before the initial settings and before the
                // kind-1 task is posted.
                if (!b) {
                    return;
                }
            }
            // The super setters apply the saved range and each channel's gain and band at once,
            // bypassing the overrides that only queue tasks.
            board.superSetRange(board.settings.defaultIndex);

            for (int i = 0; i < board.getBandValue(8); ++i) {
                board.superSetChannelGain(i, board.settings.maxIndices[i]);
                board.applyBand(i, board.settings.modes[i], true);
            }

            DefaultScopeView view = new DefaultScopeView();
            SettingsException settingsHandler = new SettingsException(new ResultListener(6));
            board.registerWriter = new RegisterWriter(settingsHandler, view, board.transport);
            SampleModeRegistry setup = new SampleModeRegistry();
            ScopeSetup reader = new ScopeSetup();
            ChannelBank controller = new ChannelBank(2, board.registerWriter, board.deviceInfo.version);

            CommandSpec probeCommand = CommandTable.commandE;
            ProbeSettings probe = board.deviceInfo.lock.settings;
            // Re-encodes the probe exactly as it was parsed: inverted level 16 becomes 0x8010
            // again.
            short probeValue = (short) (probe.inverted ? probe.level | 0x8000 : probe.level);
            board.transport.sendChecked(MessageBuilder.buildFrame(probeCommand.addrA, probeCommand.addrB, probeValue));

            try {
                Thread.sleep(500);
            } catch (InterruptedException ex0) {
                ex0.printStackTrace();
            }

            // Initial registers are written in this fixed order after the 500 ms pause; commandC
            // gets the first entry of a new LengthTable plus 100.
            board.registerWriter.writeRegister(CommandTable.commandM, 0);
            board.registerWriter.writeRegister(CommandTable.commandR[0], 32770);
            CommandSpec commandQ = CommandTable.commandQ[0];
            board.registerWriter.writer.write(commandQ.addrA, commandQ.addrB, 3865, board.registerWriter.state);
            board.registerWriter.writeRegister(CommandTable.commandC, new LengthTable().lengths[0] + 100);
            int mode = Channel.mode;
            board.registerWriter.writeRegister(CommandTable.commandK, RegisterWriter.channelOrder[1]);

            // The kind-1 task is posted while holding board.lock.
            synchronized (board.lock) {
                board.taskQueue.post(new AcquisitionTask5(board, 1));
            }
        } else {
            // Any probe response other than 1 only shows this toast; the board state is left
            // untouched.
            App.showToastResource(R.string.not_supported);
        }
    }

    public static void applyChannelGain(ScopeBoard board, int ch, int gain) {
        // When the listener reports stopping, two fixed register writes are made and all queued
        // tasks are cancelled before the gain changes; pollTask is rescheduled afterwards only if
        // it still reports stopping.
        if (board.listener.isStopping()) {
            RegisterWriter writer = board.registerWriter;
            writer.writeRegister(CommandTable.commandG, 1);
            CommandSpec commandA = CommandTable.commandA;
            writer.writer.write(commandA.addrA, commandA.addrB, 1, null);
            board.taskQueue.cancelAll();
        }
        board.superSetChannelGain(ch, gain);
        if (board.listener.isStopping()) board.taskQueue.schedule(board.pollTask);
    }

    /**
     * Each apply helper calls the superclass setter directly, so the change happens now instead of
     * being posted again by the override.
     */
    public static void applyRange(ScopeBoard board, int range) {
        board.superSetRange(range);
    }

    public static void applyFilter(ScopeBoard board, int n) {
        board.superSetFilter(n);
    }

    public static void applyViewIndex(ScopeBoard board, int n) {
        board.superSetViewIndex(n);
    }

    public static void applyLevel(ScopeBoard board, double value) {
        board.superSetLevel(value);
    }

    public static void applyScale(ScopeBoard board, int n) {
        board.superSetScale(n);
    }

    @Override
    public final void setChannelGain(int ch, int gain) {
        // With the 10-entry volt table, gains outside 0..9 are ignored without a task being
        // posted.
        if (gain < 0 || gain >= this.bands.length) return;

        // The last DeviceTask3 argument picks the step: 0 for gain, 1 for band.
        this.taskQueue.post(new DeviceTask3(this, ch, gain, 0));
    }

    @Override
    public final void setBand(int ch, int band) {
        this.taskQueue.post(new DeviceTask3(this, ch, band, 1));
    }

    @Override
    public final void setRange(int range) {
        this.taskQueue.post(new ThemeUpdateTask(range, 7, this));
    }

    @Override
    public final void setViewIndex(int n) {
        // Each of the three view setters starts from a fresh createBase snapshot, sets one field
        // and posts a ViewUpdateTask: kind 1 for index, 0 for mode, 2 for flags.
        SettingsSnapshot settings = TriggerController.createBase();
        settings.index = n;
        this.taskQueue.post(new ViewUpdateTask(this, settings, n, 1));
    }

    @Override
    public final void setLevel(double value) {
        // The index is clamped to 6..250 by voltsToIndex, and the grid value is computed relative
        // to the channel's halfCount before the task is posted.
        int index = this.voltsToIndex(value);
        double gridValue = this.getCurrentChannel().computeSample(index - this.getCurrentChannel().halfCount);
        this.taskQueue.post(new UpdateRunnable(this, index, gridValue));
    }

    @Override
    public final void setFilter(int n) {
        SettingsSnapshot settings = TriggerController.createBase();
        settings.mode = n;
        this.taskQueue.post(new ViewUpdateTask(this, settings, n, 0));
    }

    @Override
    public final void setScale(int n) {
        SettingsSnapshot settings = TriggerController.createBase();
        settings.flags = n;
        this.taskQueue.post(new ViewUpdateTask(this, settings, n, 2));
    }

    @Override
    public final boolean canStart() {
        // Always returns true, after cancelling any refresh timer and scheduling pollTask.
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }
        this.taskQueue.schedule(this.pollTask);
        return true;
    }

    @Override
    public final void onStop() {
        this.taskQueue.schedule(this.extraTask);
    }

    public final void applyTriggerSetup() {
        // Calls applyControl three times in a fixed order: VB for channel 0, ONOFF for channel 0,
        // then VB for channel 1.
        this.registerWriter.applyControl(ControlSetting.VB, 0, this.channels, this.calibration);
        this.registerWriter.applyControl(ControlSetting.ONOFF, 0, this.channels, this.calibration);
        this.registerWriter.applyControl(ControlSetting.VB, 1, this.channels, this.calibration);
    }

    public final int voltsToIndex(double amp) {
        // The pixel is clamped to 6..250: toPixel returning 300 gives 250, and 2 gives 6.
        int sample = this.getCurrentChannel().toPixel(amp, false);
        if (sample > 250) {
            sample = 250;
        }
        int minSample = 6;
        if (sample < minSample) {
            sample = minSample;
        }
        return sample;
    }

    public final void applyTimebase() {
        ChannelRange[] rangeTable = this.getRanges();
        // The current range's code picks the value written to commandL; for example 43 gives 80
        // and 0 gives 1, and a code not listed leaves 0.
        int weight = rangeTable[this.rangeIndex].weight;
        int deci = 0;
        switch (weight) {
            case 1:
                deci = 2;
                break;
            case 0:
                deci = 1;
                break;
            case 2:
                deci = 4;
                break;
            case 3:
                deci = 8;
                break;
            case 4:
                deci = 40;
                break;
            case 5:
                deci = 200;
                break;
            case 6:
                deci = 400;
                break;
            case 7:
                deci = 800;
                break;
            case 8:
                deci = 2000;
                break;

            case 9:
                deci = 4000;
                break;
            case 10:
                deci = 8000;
                break;
            case 11:
                deci = 20000;
                break;

            case 12:
                deci = 40000;
                break;
            case 43:
                deci = 80;
                break;
            case 42:
                deci = 20;
                break;
        }

        this.registerWriter.writeRegister(CommandTable.commandL, deci);
        this.registerWriter.writeRegister(CommandTable.commandH, 0);
        this.registerWriter.writeRegister(CommandTable.commandI, 0);
        this.registerWriter.writeRegister(CommandTable.commandF, 2550);
        this.registerWriter.writeRegister(CommandTable.commandJ, 2550);
        this.registerWriter.writeRegister(CommandTable.commandD, 1);
    }

    @Override
    public final void setSize(int size) {
        // Only size 1903 triggers resetSettings, which runs before the superclass handles the
        // size.
        if (size == 1903) {
            resetSettings();
        }
        super.setSize(size);
    }

    @Override
    public final void release() {
        // The timer is cancelled before the superclass release runs.
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }
        super.release();
    }

    @Override
    public final String getInfoText() {
        // Joins the label and unit parsed from the descriptor with an HTML line break, so it needs
        // deviceInfo to be set.
        return "Board " + this.deviceInfo.lock.label + "<br/>SN: " + this.deviceInfo.lock.unit;
    }

    /**
     * The six private wrappers let the static apply helpers reach the superclass setters that this
     * class overrides.
     */
    private void superSetRange(int range) {
        super.setRange(range);
    }

    private void superSetChannelGain(int ch, int gain) {
        super.setChannelGain(ch, gain);
    }

    private void superSetFilter(int n) {
        super.setFilter(n);
    }

    private void superSetViewIndex(int n) {
        super.setViewIndex(n);
    }

    private void superSetLevel(double value) {
        super.setLevel(value);
    }

    private void superSetScale(int n) {
        super.setScale(n);
    }

}
