/*
 * Binds a ScopeConnection2 to one fixed channel. The constructor builds seven packet objects, each
 * given that channel, plus a BaseScopeAdapter over this session. start marks the session open and
 * drives the adapter through reset, a register write and a command, in that order. getStatus
 * returns the channel number. stop and setTimebase do nothing.
 */
package com.mideto;

public class DeviceSession implements ScopeConnection2 {

    public final int channel;

    public boolean open = false;
    public final BaseScopeAdapter handler;

    /**
     * Slots 0 to 6 are filled in the constructor before the adapter is created.
     */
    public final AbstractPacket[] devices = new AbstractPacket[7];

    public DeviceSession(int channel) {

        this.channel = channel;

        devices[0] = new SerialConfig(channel);
        devices[1] = new BaudRateChannel(channel);
        devices[2] = new SensorConfig(channel);
        devices[3] = new ChannelFilter(channel);
        devices[4] = new BufferedChannel2(channel);
        devices[5] = new LimitedCounter(channel);
        devices[6] = new ProbeSetting(channel);

        handler = new BaseScopeAdapter(this);
    }

    @Override
    public final void start() {

        open=true;

        DeviceController2 adapter;

        adapter=handler;
        // The adapter is reset before the register write and command so they act on a fresh
        // adapter state.
        adapter.reset();
        adapter.writeRegister(0,268435456);
        adapter.sendCommand(20);
    }

    @Override
    public final void stop() {

    }

    @Override
    public final void setTimebase(int mode) {
    }

    @Override
    public final void close() {
        throw null;
    }

    @Override
    public final boolean isOpen() {
        return open;
    }

    @Override
    public final int getStatus() {
        return channel;
    }

    @Override
    public final NativeBuffer getReader() {
        return null;
    }
}
