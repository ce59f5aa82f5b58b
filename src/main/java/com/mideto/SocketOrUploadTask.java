/*
 * Runnable whose work is chosen by kind, with the three object slots and the int holding different
 * things for each. Kind 0 opens a TCP socket for a TcpLink, starts it and reports success or
 * failure to the ApiCallback2; kind 1 passes a byte frame and its length to a UsbSampler; any
 * other kind runs a datatransport Uploader for one transport context, with the int as the attempt
 * number.
 */
package com.mideto;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;


import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

public final class SocketOrUploadTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    /**
     * Port for kind 0, frame length for kind 1, attempt number otherwise.
     */
    public final int port;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                TcpLink connection = (TcpLink) this.first;
                String host = (String) this.second;
                int portNumber = this.port;
                ApiCallback2 callback = (ApiCallback2) this.third;
                try {
                    // The socket is stored in the link before connecting, so a failed connect
                    // leaves an unconnected socket there.
                    connection.socket = new Socket();
                    SocketAddress address = new InetSocketAddress(InetAddress.getByName(host), portNumber);
                    // Waits at most 1000 ms; a timeout is an IOException and ends in
                    // onConnectFailed.
                    connection.socket.connect(address, 1000);
                    connection.socket.getInetAddress();
                    // The link is started before onConnected, so it is already running when the
                    // callback fires.
                    connection.start(callback);
                    if (callback != null) {
                        callback.onConnected();
                    }
                } catch (UnknownHostException e) {
                    if (callback != null) {
                        callback.onConnectFailed();
                    }
                } catch (IOException e) {
                    if (callback != null) {
                        callback.onConnectFailed();
                    }
                }

                return;
            }
            case 1:
                ((UsbSampler) this.first).processFrame((SoundEngine) this.second, (byte[]) this.third, this.port);
                return;
            default: {
                Uploader uploader = (Uploader) this.first;
                TransportContext transportContext = (TransportContext) this.second;
                int attempt = this.port;
                Runnable callback = (Runnable) this.third;
                // The library's own upload step: clean-up, then send when online or reschedule.
                uploader.upload(transportContext, attempt, callback);
                return;
            }
        }
    }

    /**
     * The argument order puts port before third.
     */
    public SocketOrUploadTask(Object first, Object second, int port, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.port = port;
        this.third = third;
    }
    public SocketOrUploadTask(UsbSampler sampler, SoundEngine controller, byte[] data, int length) {
        this.kind = 1;
        this.first = sampler;
        this.second = controller;
        this.third = data;
        this.port = length;
    }
}
