/*
 * Manages one classic Bluetooth serial link with three workers: ConnectThread dials out,
 * AcceptThread listens, and ConnectedThread reads from whichever socket is adopted. The state
 * field tracks the phase: stop sets 0, startAccepting 1, connect 2 and onSocketConnected 3. A
 * failed dial falls back to listening, and a read failure drops state to 1. Received chunks go to
 * the observers server and writes happen only in state 3. Socket hand-offs run in synchronized
 * methods or blocks on the instance, so the state check and the adoption of a socket happen
 * together.
 */
package com.wit.witsdk.modular.sensor.modular.connector.modular.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.mideto.TaskDispatcher;
import com.wit.witsdk.modular.observer.interfaces.Observerable;
import com.wit.witsdk.modular.observer.role.ObserverServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

public class BluetoothSPP implements Observerable {
    public static final UUID SPP_UUID = UUID.fromString("");
    public long lastReconnectTime = -1L;
    public Thread reconnectThread = null;
    public final Object lock = new Object();
    public final Object threadLock = new Object();
    public int state = 0;
    public final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    public AcceptThread acceptThread;
    public ConnectThread connectThread;
    public ConnectedThread connectedThread;
    public final ObserverServer observers = new ObserverServer();
    public String address;
    public String name;
    @SuppressLint("MissingPermission")
    public BluetoothSPP() {
        // The default adapter is null on devices without Bluetooth, so it is only enabled when
        // present and off.
        if (adapter != null && !adapter.isEnabled()) adapter.enable();
    }
    public BluetoothSPP(String address, String name) {
        this();
        this.name = name;
        this.address = address;
    }

    public final synchronized void connect(String address) {
        this.address = address;
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // Closing the live socket first makes the old reader's blocking read throw, so that thread
        // ends before the new dial starts.
        if (connectedThread != null) { try { connectedThread.socket.close(); } catch (IOException e) { e.printStackTrace(); } connectedThread = null; }
        connectThread = new ConnectThread(device); connectThread.start();
        setState(2);
    }

    public final synchronized void onSocketConnected(BluetoothSocket socket) {
        // Closes the other pending socket paths so only the new socket stays in use; when called
        // from ConnectThread, connectThread is already null and its socket is kept.
        if (connectThread != null) { try { connectThread.socket.close(); } catch (IOException ignored) {} connectThread = null; }
        if (acceptThread != null) { try { acceptThread.serverSocket.close(); } catch (IOException ignored) {} acceptThread = null; }
        connectedThread = new ConnectedThread(socket, this);
        connectedThread.start();
        setState(3);
    }

    public final synchronized void setState(int s) { state = s; }

    public final synchronized void startAccepting() {
        if (connectThread != null) { try { connectThread.socket.close(); } catch (IOException ignored) {} connectThread = null; }
        if (acceptThread == null) { acceptThread = new AcceptThread(); acceptThread.start(); }
        setState(1);
    }

    public final synchronized void stop() {
        if (connectThread != null) { try { connectThread.socket.close(); } catch (IOException ignored) {} connectThread = null; }
        if (connectedThread != null) { try { connectedThread.socket.close(); } catch (IOException e) { e.printStackTrace(); } connectedThread = null; }
        if (acceptThread != null) { try { acceptThread.serverSocket.close(); } catch (IOException ignored) {} acceptThread = null; }
        setState(0);
    }

    public final void write(byte[] buf) {
        // Writes in any state other than 3 are dropped without notice.
        if (state == 3) {
            ConnectedThread ct = connectedThread;
            OutputStream os = ct.outputStream;
            try {
                os.write(buf); os.flush(); scheduleReconnect(ct.owner);
            } catch (IOException e) { e.printStackTrace(); }
        }
    }

    /**
     * Sets lastReconnectTime to one second from now and starts a TaskDispatcher thread only if
     * none exists. For example, writes at 5000 ms and 5400 ms leave the deadline at 6400 ms with a
     * single thread. threadLock guards both fields.
     */
    public static void scheduleReconnect(BluetoothSPP si) {
        synchronized (si.threadLock) {
            long now = new Date().getTime(); long nextTime = now + 1000L;
            if (si.reconnectThread == null) { si.lastReconnectTime = nextTime; si.reconnectThread = new Thread(new TaskDispatcher((Object) si, 3)); si.reconnectThread.start(); }
            else si.lastReconnectTime = nextTime;
        }
    }

    public class AcceptThread extends Thread {
        public final BluetoothServerSocket serverSocket;
        public AcceptThread() {
            BluetoothServerSocket tmp = null; try { tmp = adapter.listenUsingRfcommWithServiceRecord("BluetoothData", SPP_UUID); } catch (IOException ignored) {} serverSocket = tmp;
        }
        @Override
        public final void run() {
            setName("AcceptThread");
            // Keeps accepting until a link is up; closing serverSocket from stop or
            // onSocketConnected makes accept throw, which ends the loop.
            while (state != 3) {
                BluetoothSocket socket;
                try { socket = serverSocket.accept(); } catch (IOException e) { break; }
                if (socket != null) {
                    synchronized (BluetoothSPP.this) {
                        // A socket arriving while idle or already connected is closed, while one
                        // arriving during listening or dialling becomes the live connection.
                        switch (state) {
                            case 0: case 3: try { socket.close(); } catch (IOException ignored) {} break;
                            case 1: case 2: socket.getRemoteDevice(); onSocketConnected(socket); break;
                        }
                    }
                }
            }
        }
    }

    public class ConnectThread extends Thread {
        public final BluetoothSocket socket;
        public ConnectThread(BluetoothDevice device) { BluetoothSocket tmp = null; try { tmp = device.createRfcommSocketToServiceRecord(SPP_UUID); } catch (IOException ignored) {} socket = tmp; }
        @Override
        public final void run() {
            setName("ConnectThread");
            // Discovery is cancelled first because an ongoing scan slows connection attempts.
            adapter.cancelDiscovery();
            // A failed dial closes its socket and falls back to listening for the peer.
            try { socket.connect(); } catch (IOException e) { setState(1); try { socket.close(); } catch (IOException ignored) {} startAccepting(); return; }
            // Clearing connectThread first keeps onSocketConnected from closing the socket this
            // thread is about to hand over.
            synchronized (BluetoothSPP.this) { connectThread = null; }
            onSocketConnected(socket);
        }
    }

    public class ConnectedThread extends Thread {
        public final BluetoothSocket socket; public final InputStream inputStream; public final OutputStream outputStream; public final BluetoothSPP owner;
        public ConnectedThread(BluetoothSocket sk, BluetoothSPP own) { socket = sk; owner = own; InputStream tmpIn = null; OutputStream tmpOut = null; try { tmpIn = socket.getInputStream(); tmpOut = socket.getOutputStream(); } catch (IOException ignored) {} inputStream = tmpIn; outputStream = tmpOut; }
        @Override
        public final void run() {
            // The buffer is reused across reads, so each positive-length chunk is copied to its
            // exact length before observers see it. A read error sets state 1 and ends the thread.
            byte[] buf = new byte[1024]; int bytes = 0;
            while (true) {
                try { bytes = inputStream.read(buf); if (bytes > 0) { byte[] data = Arrays.copyOf(buf, bytes); observers.notifyObservers(data); } } catch (IOException e) { setState(1); break; }
            }
        }
    }
}
