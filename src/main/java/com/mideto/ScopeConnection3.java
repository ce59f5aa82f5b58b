package com.mideto;

import androidx.collection.SimpleArrayMap;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.single.SingleFromCallable;
import io.reactivex.internal.operators.single.SingleJust;
import io.reactivex.internal.operators.single.SingleObserveOn;
import io.reactivex.internal.operators.single.SingleSubscribeOn;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.Executors;

public class ScopeConnection3 implements DeviceTransport {
    public volatile int mode;
    public final UsbScopeDevice device;
    public final SampleSink listener;
    public final DeviceState settings;
    public volatile String host;
    public volatile int port;
    public UdpReceiverThread streamer;
    public TcpLink tcpConnection;
    public ApiCallback2 callback;

    public ScopeConnection3(UsbScopeDevice device, SampleSink listener, DeviceState settings) {
        this.mode = 0;
        this.device = device;
        this.listener = listener;
        this.settings = settings;
        if (settings.connectionType == 0) {
            this.mode = 0;
        }

        if (settings.connectionType == 1) {
            this.mode = 1;
        }

        if (settings.connectionType == 2) {
            this.mode = 2;
            this.host = device.address.getHostAddress();
            this.port = device.pollCount;
        }
    }

    @Override
    public final void writeControl(char request, int value, byte[] data, int length) {
        if (this.callback != null) {
            this.callback.onCommand();
        }

        if (this.mode == 0) {
            UsbScopeDevice usbDevice = this.device;
            int index = value & '\uffff';
            if (data == null) {
                usbDevice.controlWrite(64, request, index, 0);
            } else {
                usbDevice.connection.controlTransfer(64, request, index, 0, data, length, 1000);
            }

            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            this.listener.writeBytes((byte[]) null, request, 0);
        }

    }

    @Override
    public final void flush() {
        this.streamer.stop();
    }

    @Override
    public final boolean isConnected() {
        boolean networkMode;
        if (this.mode == 2) {
            networkMode = true;
        } else {
            networkMode = false;
        }

        return networkMode;
    }

    @Override
    public final void setLevel(int level) {
    }

    @Override
    public final void disconnect() {
        if (this.isConnected()) {
            TcpLink link;
            if ((link = this.tcpConnection) != null && link.running) {
                link.running = false;
                Socket socket = link.socket;
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        ;
                    }

                    link.socket = null;
                }
            }

            UdpReceiverThread receiver = this.streamer;
            if (receiver != null) {
                receiver.close();
            }

        }
    }

    @Override
    public final void sendCommand(char request, int value, int index, ByteFrameListener probe) {
        if (this.callback != null) {
            this.callback.onCommand();
        }

        int currentMode = this.mode;
        if (currentMode != 0) {
            if (currentMode != 1) {
                if (currentMode == 2) {
                    byte[] packet = PacketBuilder.buildPacket(request, value & '\uffff', index & '\uffff');
                    this.tcpConnection.send(request, packet, 8, probe);
                }
            } else {
                Packet2 packet = new Packet2(request, value & '\uffff', index & '\uffff');
                this.device.dataLoader.sendPacket(request, packet);
                if (request == 4) {
                    return;
                }

                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            this.device.controlWrite(64, request, value & '\uffff', index & '\uffff');
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.listener.writeBytes((byte[]) null, request, 0);
        }

    }

    @Override
    public final int getStatus() {
        return 0;
    }

    @Override
    public final void open() {
        if (this.isSupported()) {
            OpenTask openTask = new OpenTask(this, 17);
            Executors.newSingleThreadExecutor().execute(openTask);
        }

        if (this.mode == 1) {
            BluetoothScanner host = device.permissionHelper;
            String address = settings.deviceAddress;
            Charset charset = Charset.defaultCharset();
            SimpleArrayMap<String, Device> sessions = host.deviceSessions;
            Single single;
            // Reuse an existing session for this address, otherwise connect in the background
            if (sessions.containsKey(address)) {
                Device connection = (Device) sessions.get(address);
                ObjectHelper.requireNonNull(connection, "item is null");
                single = new SingleJust<>(connection);
            } else {
                BluetoothConnectTask connectTask = new BluetoothConnectTask(host, address, charset);
                single = new SingleFromCallable<>(connectTask);
            }

            Scheduler subscribeScheduler = Schedulers.io();
            ObjectHelper.requireNonNull(subscribeScheduler, "scheduler is null");
            SingleSubscribeOn subscribeOn = new SingleSubscribeOn(single, subscribeScheduler);
            Scheduler observeScheduler = AndroidSchedulers.mainThread();
            if (observeScheduler == null) {
                ErrorUtils2.throwNullPointer("scheduler == null");
                return;
            }

            SingleObserveOn observeOn = new SingleObserveOn(subscribeOn, observeScheduler);
            RxConsumer onSuccess = new RxConsumer(this, 0);
            RxConsumer onError = new RxConsumer(this, 1);
            observeOn.subscribe(new ConsumerSingleObserver(onSuccess, onError));
        }

        if (this.isConnected()) {
            if (this.settings.deviceType == 1) {
                this.streamer = new UdpReceiver2(1234);
            }

            if (this.settings.deviceType == 2) {
                this.streamer = new UdpReceiver(1234, 1600);
            }

            this.streamer.start();
            new UdpHandshake(this.host, this.streamer.socket, 1234, this.streamer);
            this.tcpConnection = new TcpLink();
            SocketOrUploadTask connectTask = new SocketOrUploadTask(this.tcpConnection, this.host, this.port, this.callback, 0);
            Executors.newSingleThreadExecutor().execute(connectTask);
        }

    }

    @Override
    public final boolean isSupported() {
        boolean usbMode;
        if (this.mode == 0) {
            usbMode = true;
        } else {
            usbMode = false;
        }

        return usbMode;
    }

    @Override
    public final void close() {
    }

    @Override
    public final void sendSimple(char request) {
        this.sendCommand(request, 0, 0, (ByteFrameListener) null);
    }

    @Override
    public final void reset() {
    }

    @Override
    public final void setListener(ApiCallback2 callback) {
        this.callback = callback;
    }

    @Override
    public final byte[] readData() {
        return new byte[0];
    }

    @Override
    public final void readControl(char request, int value, ByteFrameListener probe) {
        if (this.callback != null) {
            this.callback.onCommand();
        }

        int currentMode = this.mode;
        if (currentMode != 0) {
            if (currentMode != 2) {
                return;
            }

            byte[] packet = PacketBuilder.buildPacket(request, value & '\uffff', 0);
            this.tcpConnection.send(request, packet, 8, probe);
        } else {
            byte[] buffer = new byte[8];
            int read = this.device.controlRead(buffer, 64, request, value & '\uffff', 0);
            probe.onFrame((byte) 0, buffer, read);
        }

    }

    public final void readState(ByteFrameListener probe) {
        if (this.callback != null) {
            this.callback.onCommand();
        }

        int currentMode = this.mode;
        if (currentMode != 0) {
            if (currentMode != 1) {
                if (currentMode != 2) {
                    return;
                }

                byte[] packet = PacketBuilder.buildPacket((char) '\u0000', 0, 0);
                this.tcpConnection.send((char) '\u0000', packet, 8, probe);
            } else {
                Packet2 packet = new Packet2('\u0000', 0, 0);
                this.device.dataLoader.sendPacket('\u0000', packet);
            }
        } else {
            byte[] buffer = new byte[128];
            int read = this.device.controlRead(buffer, 64, '\u0000', 0, 0);
            if (read < 8) {
                this.listener.setSize(23);
            } else {
                this.listener.writeBytes(buffer, 0, read);
            }
        }

    }
}
