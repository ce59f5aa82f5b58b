/*
 * Runs one of three jobs by kind: kind 0 reads packets ending in two 0xFF bytes from a socket and
 * passes them to the link's handler, kind 1 schedules a transport event through the scheduler, and
 * any other kind calls a named method by reflection on a broadcast receiver's handler. The three
 * Object fields are cast per kind, so the constructor arguments must match the kind chosen.
 */
package com.mideto;

import android.os.Bundle;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.wit.witsdk.modular.broadcast.InvokeMethodBroadcastReceiver;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.Socket;
import java.util.Arrays;
import java.util.logging.Logger;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    /**
     * Set only by the scheduler constructor and read only by kind 1; the general constructor
     * leaves it null.
     */
    public com.google.android.datatransport.TransportScheduleCallback callback;

    public TaskRunnable(DefaultScheduler scheduler, TransportContext context, com.google.android.datatransport.TransportScheduleCallback callback, EventInternal event) {
        kind = 1;
        this.first = scheduler;
        this.second = context;
        this.third = event;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                TcpLink receiver = (TcpLink) first;
                Socket socket = (Socket) second;
                ApiCallback2 callback = (ApiCallback2) third;
                // 128 bytes bound a packet: with no terminator by then, the loop stops at length
                // 128 with trailing below 2, those bytes are dropped, and the next read continues
                // mid-stream.
                final byte[] buffer = new byte[128];
                while (receiver.running && receiver.socket != null) {
                    try {
                        // Clearing leaves no bytes of the previous packet past the new length.
                        Arrays.fill(buffer, (byte) 0);
                        // A packet ends with two consecutive 0xFF bytes; end of stream ends the receiver.
                        int trailing = 0;
                        int length;
                        // length is incremented after each store, so it counts the terminator:
                        // bytes 01 02 FF FF leave length 4 and trailing 2.
                        for (length = 0; trailing < 2 && length < buffer.length; length++) {
                            // End of stream is checked before casting, since a 0xFF byte also
                            // casts to -1.
                            int r = socket.getInputStream().read();
                            if (r == -1) return;
                            byte b = (byte) (r & 0xFF);
                            if (b == -1) ++trailing;
                            else trailing = 0;
                            buffer[length] = b;
                        }

                        // The minimum of 4 rejects a bare terminator (length 2) or one byte plus
                        // terminator (length 3).
                        if (length >= 4 && trailing == 2) {
                            receiver.packetHandler.onPacket(buffer, length);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A read failure is reported through onConnectFailed, and the loop goes on
                        // while running is true and the socket is non-null.
                        if (callback != null) callback.onConnectFailed();
                    }
                }
                break;
            }
            case 1: {
                DefaultScheduler scheduler = (DefaultScheduler) first;
                TransportContext context = (TransportContext) second;
                EventInternal eventInternal = (EventInternal) third;
                // The library's own scheduling step (backend lookup, decorate, store) does the
                // work and reports to the caller's callback.
                scheduler.schedule(context, eventInternal, callback);
                break;
            }
            default: {
                InvokeMethodBroadcastReceiver receiver = (InvokeMethodBroadcastReceiver) first;
                String methodName = (String) second;
                Bundle bundle = (Bundle) third;
                Object handler = receiver.handler;
                try {
                    // getMethod finds only a public method named methodName taking one Bundle; if
                    // none exists the call is skipped silently.
                    handler.getClass().getMethod(methodName, Bundle.class).invoke(handler, bundle);
                } catch (NoSuchMethodException e) {

                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    // A failure inside the invoked method or an access error prints the trace and
                    // ends the process with status -1.
                    System.exit(-1);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    System.exit(-1);
                }
                break;
            }
        }
    }

    /**
     * General constructor for kind 0 and the reflective kind; callback stays null.
     */
    public TaskRunnable(int kind, Object first, Object second, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
