/*
 * Abstract ScopeConnection2 base that holds a fixed channel id, a mode written through
 * setTimebase, an open flag and a NativeBuffer reader that the constructor builds around this
 * channel.
 */
package com.mideto;

public abstract class BaseChannel implements ScopeConnection2 {
    public int mode = 0;
    public volatile int revision = 0;
    public boolean open = false;
    public NativeBuffer session = null;
    public final int channelId;

    public BaseChannel(int channelId) {
        this.channelId = channelId;
        session = new NativeBuffer(this);
    }

    @Override
    public int getStatus() {
        // Reports the channel id given at construction, whatever the open flag or mode are.
        return channelId;
    }

    @Override
    public void setTimebase(int timebase) {
        mode = timebase;
    }

    @Override
    public NativeBuffer getReader() {
        return session;
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public void close() {
        throw new NullPointerException();
    }
}
