package com.mideto;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.google.gson.Gson;
import com.mideto.hscope.MainActivity;

import java.nio.ByteBuffer;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ApiCallback2 implements Callback, DataSink {

    public static ApiCallback2 instance;

    public final int kind;
    public static MainActivity activity;
    public com.android.volley.RequestQueue requestQueue;
    public Object target;

    public ApiCallback2(int kind) {
        this.kind = kind;
    }

    public ApiCallback2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    private void prepare() {
    }

    private void cleanup() {
    }

    @Override
    public void write(byte[] data, int length) {
        ScopeSetup setup = (ScopeSetup) target;
        setup.buffer = data;
        setup.size = length;

        if (length >= 12 && PacketCodec.isValid(data, length)) {
            PacketHeader header = new PacketHeader();
            byte[] buf = setup.buffer;
            int size = setup.size;

            if (size == 32) {
                header.timeout = (short) buf[8];
                header.sampleRate = ByteUtils3.readInt32LE(buf, 12);
                int modeWord = ByteUtils3.readInt16LE(buf, 16);
                header.mode = (byte) (modeWord & 3);
                short s2 = (short) (modeWord >> 2);
                header.flagD = (byte) (s2 & 3);
                short s1 = (short) (s2 >> 2);
                header.flagC = (byte) (s1 & 3);
                short s0 = (short) (s1 >> 2);
                header.flagB = (byte) (s0 & 1);
                header.flagH = (byte) (((short) (s0 >> 1)) & 3);
                header.offset = ByteUtils3.readInt16LE(buf, 24);

                ByteUtils3.readInt32LE(buf, 0);
                ByteUtils3.readInt32LE(buf, 4);
                header.checksum = ByteUtils3.readInt32LE(buf, 28);

                System.arraycopy(buf, 0, buf, 0, size);

                PacketHeader copy = (PacketHeader) header.clone();
                if (setup.regs.checksum != copy.checksum) {
                    setup.running = true;
                }
            }
        }
    }

    @Override
    public void flush() {
        if (kind == 3) {
            return;
        } else if (kind == 6) {
            ((NetScopeDevice) target).setSize(23);
        } else if (kind == 7) {
            ((OscilloscopeDevice) target).setSize(23);
        } else if (kind == 8) {
            ((DeviceInfo2) target).setSize(23);
        } else if (kind == 9) {
            ((HsAccelDevice) target).setSize(23);
        } else if (kind == 10) {
            ((AccelDevice) target).setSize(23);
        } else {
            ((ScopeDevice) target).setSize(23);
        }
    }

    public void touch() {
        if (kind == 6) {
            ((NetScopeDevice) target).pollLoop.getClass();
        } else if (kind == 7) {
            ((OscilloscopeDevice) target).heartbeat.getClass();
        } else if (kind == 8) {
            SchedulerHolder holder = ((DeviceInfo2) target).watchdog;
            holder.getClass();
            holder.lastTouch = System.currentTimeMillis();
        } else if (kind == 9) {
            ((HsAccelDevice) target).keepAlive.getClass();
        } else if (kind == 10) {
            ((AccelDevice) target).dataBuffer.getClass();
        } else {
            SchedulerHolder holder = ((ScopeDevice) target).dataListener;
            holder.getClass();
            holder.lastTouch = System.currentTimeMillis();
        }
    }

    public void start() {
        if (kind == 6) {
            boolean isHidLink = (((NetScopeDevice) target).protocolLink.mode == 1);
            NetScopeDevice device = (NetScopeDevice) target;

            if (isHidLink) {
                PeriodicTimer timer = device.pollLoop;
                timer.running = false;
                timer.period = 800;
                timer.stop();
                timer.touch();
                timer.timer = new Timer();
                timer.timer.scheduleAtFixedRate(new PollTask(timer, 1), 0L, 1000L);
            } else {
                device.protocolLink.readState(new CallbackAdapter2(device, 23));
            }
        } else if (kind == 7) {
            OscilloscopeDevice device = (OscilloscopeDevice) target;
            device.controlLink.readState(new CallbackAdapter2(device, 24));
        } else if (kind == 8) {
            if (((DeviceInfo2) target).isMode(3)) {
                DeviceInfo2 device = (DeviceInfo2) target;
                device.transport.readControl('\u0000', 0, new DeviceInfoCallback(device, 0));
            }
        } else if (kind == 9) {
            HsAccelDevice device = (HsAccelDevice) target;
            device.connection.readState(new DataForwarder(device, 0));
            device.keepAlive.start(300);
        } else if (kind == 10) {
            AccelDevice device = (AccelDevice) target;
            device.link.readState(new DataForwarder2(device, 1));
            device.dataBuffer.start(500);
        } else {
            ScopeDevice device = (ScopeDevice) target;
            device.setMode(3);
            device.transport.readControl('\u0000', 0, new CallbackAdapter2(device, 25));
        }
    }

    public void refresh() {
        if (kind == 6) {
            ((NetScopeDevice) target).pollLoop.touch();
        } else if (kind == 7) {
            ((OscilloscopeDevice) target).heartbeat.touch();
        } else if (kind == 8) {
            ((DeviceInfo2) target).watchdog.touch();
        } else if (kind == 9) {
            ((HsAccelDevice) target).keepAlive.touch();
        } else if (kind == 10) {
            return;
        } else {
            ((ScopeDevice) target).dataListener.touch();
        }
    }

    // Connection hooks: connected -> start, failed -> flush, command sent -> touch, frame received -> refresh.
    public void onConnected() { start(); }
    public void onConnectFailed() { flush(); }
    public void onCommand() { touch(); }
    public void onRequest() { touch(); }
    public void onFrameStart() { refresh(); }
    public void onComplete() { refresh(); }
    public void onEvent() { refresh(); }
    public void onReady() { start(); }
    public void update() { start(); }
    public void onTransferStart() { touch(); }
    public void onTransferDone() { refresh(); }

    public void clearXfermode() {
        ((Paint) target).setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        if (kind == 1) {
            ((MultiCallback) target).applyHardwareModel(null);
        } else {
            ((LoginEmailCallback) target).onJsonResult(500, null);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (kind == 1) {
            MultiCallback callback = (MultiCallback) target;
            String snippet = new Gson().toJson(response.body());
            JSONObject obj = null;
            if (snippet == null || snippet.isEmpty() || snippet.equals("null")) {
                callback.applyHardwareModel(null);
            } else {
                try {
                    obj = new JSONObject(snippet.substring(snippet.indexOf("{"), snippet.lastIndexOf("}") + 1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.applyHardwareModel(obj);
            }
        } else {
            LoginEmailCallback callback = (LoginEmailCallback) target;
            String snippet = new Gson().toJson(response.body());
            if (snippet == null || snippet.isEmpty()) {
                callback.onJsonResult(response.code(), null);
            } else {
                try {
                    JSONObject obj = new JSONObject(snippet.substring(snippet.indexOf("{"), snippet.lastIndexOf("}") + 1));
                    callback.onJsonResult(response.code(), obj);
                } catch (JSONException | StringIndexOutOfBoundsException e) {
                    callback.onJsonResult(response.code(), null);
                }
            }
        }
    }

    public void dispatchBuffer(ByteBuffer src, int mode) {
        WaveformBuffer waveform = null;
        ChunkedBufferWriter writer = null;

        if (mode == 0) {
            waveform = (WaveformBuffer) ((ReadoutPainter) target).chevronIcon;
        } else if (mode == 1) {
            writer = (ChunkedBufferWriter) ((ReadoutPainter) target).model;
        } else {
            return;
        }

        UsbDataBuffer buffer = (mode == 0) ? (UsbDataBuffer) waveform : writer;
        synchronized (buffer) {
            buffer.handler.sendMessage(buffer.handler.obtainMessage(65537, src));
        }
    }
}
