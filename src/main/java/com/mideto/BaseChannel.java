package com.mideto;

public abstract class BaseChannel implements ScopeConnection2 {
    public int mode = 0;
    public volatile int revision = 0;
    public boolean open = false;
    public NativeBuffer session = null;
    public final int buttonBackground;

    public BaseChannel(int buttonBackground) {
        this.buttonBackground = buttonBackground;
        session = new NativeBuffer(this);
    }

    @Override
    public int getStatus() {
        return buttonBackground;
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
