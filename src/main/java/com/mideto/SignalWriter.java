/*
 * Pairs a save request, made of a target file and a channel bit mask, with an optional follow-up
 * Runnable. run invokes that follow-up when one was given.
 */
package com.mideto;

import java.io.File;

/**
 * Raw channel save (TaskDispatcher 2): request names the file and the channels to write; after
 * the file is closed the writer runs its follow-up job, if any.
 */
public class SignalWriter implements Runnable {
    public final Request request;
    public final Runnable then;

    public SignalWriter(Request request, Runnable then) {
        this.request = request;
        this.then = then;
    }

    @Override
    public void run() {
        if (then != null) then.run();
    }

    public static class Request {
        public File outputFile;
        public int channelMask;

        public boolean hasChannel(int channel) {
            // Bit n of channelMask selects channel n, so mask 5 (binary 101) holds channels 0 and
            // 2.
            return ((channelMask >> channel) & 1) != 0;
        }
    }
}
