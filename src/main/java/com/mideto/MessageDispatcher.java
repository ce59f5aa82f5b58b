/*
 * Funnels integer-coded commands to a ViewHandler that runs on its own HandlerThread, reached
 * through one lazily created shared instance. Each post and each stop clears the ready flag under
 * the instance's own monitor, and isReady reads it under the monitor of the shared instance;
 * nothing here sets it back to true. setChannelMode and stop are thin wrappers that pick the
 * message code before queuing.
 */
package com.mideto;

import android.os.HandlerThread;
import android.os.Message;

import com.mideto.hscope.MainActivity;

// --------------------------------------------------------------------------------
//
// 1) Threaded (HandlerThread)
//   The Handler is bound to a background HandlerThread, so messages are executed on a
//   separate thread instead of the main UI thread.
//
// 2) Async posting (postMessage)
//   Messages can be posted with postMessage, which delegates to the looper thread via sendMessage.
//
// --------------------------------------------------------------------------------
public final class MessageDispatcher {

    /**
     * Volatile so the double-checked creation in getInstance never hands out a reference to a
     * half-built object.
     */
    public static volatile MessageDispatcher instance;

    public final Object lock = new Object();

    // ------ HandlerThread --------------------------------------
    public final ViewHandler handler;
    public volatile boolean ready = true;

    public final FpgaCommand buffer;
    public final FpgaCommands eventBus;
    public final IntPair statusHolder;

    // --------------------------------------------------------------------------------
    public static MessageDispatcher getInstance() {

        // The unlocked check keeps later calls cheap; the second check inside the lock stops two
        // racing threads from each creating an instance.
        if (instance == null) {
            synchronized (MessageDispatcher.class) {
                if (instance == null) {
                    instance = new MessageDispatcher();
                }
            }
        }
        return instance;
    }

    // --------------------------------------------------------------------------------
    public MessageDispatcher() {

        buffer = new FpgaCommand();
        eventBus = new FpgaCommands();
        statusHolder = new IntPair();

        // background HandlerThread
        HandlerThread thread = new HandlerThread("ScopeMessageThread");
        thread.start();
        // getLooper waits until the thread started just above has prepared its looper, which is
        // why start must come first; handleMessage then runs on that thread.
        handler = new ViewHandler(this, thread.getLooper(), 1);
    }

    // --------------------------------------------------------------------------------
    public final void setChannelMode(int mode) {

        if (mode == 1) {
            MainActivity.dispatchCommand(56);
        }
        postMessage(4106, mode, 0);
    }

    // --------------------------------------------------------------------------------
    public final boolean postMessage(int message, int arg1, int arg2) {

        synchronized (MessageDispatcher.this) {

            // prepare the Message
            ready = false;
            // Message.obtain reuses a message from Android's pool; sendMessage returns false when
            // the looper is quitting, and that result is passed back to the caller.
            Message msg = Message.obtain(); // or new Message();
            msg.what = message;
            msg.arg1 = arg1;
            msg.arg2 = arg2;

            return handler.sendMessage(msg);
        }
    }

    // --------------------------------------------------------------------------------
    // --------------------------------------------------------------------------------
    public static boolean isReady() {

        MessageDispatcher dispatcher = getInstance();
        synchronized (dispatcher) {
            return dispatcher.ready;
        }
    }

    // --------------------------------------------------------------------------------
    public final void stop() {

        synchronized (MessageDispatcher.this) {
            ready = false;
            handler.sendEmptyMessage(4105);
        }

        // After 4105 is queued the caller blocks about 30 ms; an interrupt ends the wait early and
        // is only printed.
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
