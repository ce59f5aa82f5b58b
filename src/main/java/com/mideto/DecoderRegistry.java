/*
 * Keeps one shared registry that maps slot indexes 0 to 9 to Channel objects, and acts as a
 * DataSink that feeds incoming bytes through a count-driven parser. The parser and handlers fields
 * are typed Object and cast at each use, so each method relies on the types its constructor
 * stored: the default constructor fills a Channel array and ChannelRegisters, the other stores a
 * Processor and an OscilloscopeScreen.
 */
package com.mideto;

public final class DecoderRegistry implements DataSink {
    /**
     * Volatile so a registry published by one thread inside the lock is seen fully built by
     * threads that skip the lock.
     */
    public static volatile DecoderRegistry instance;
    public final Object parser;
    public final Object handlers;

    public static DecoderRegistry getInstance() {
        if (instance == null) {
            synchronized (DecoderRegistry.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building a registry.
                if (instance == null) {
                    instance = new DecoderRegistry();
                }
            }
        }
        return instance;
    }

    public static Channel currentHandler() {
        DecoderRegistry registry = getInstance();
        return registry.handlerAt(((ChannelRegisters) registry.parser).range);
    }

    public static boolean hasSymbol(int symbol) {
        DecoderRegistry registry = getInstance();
        Channel handler = registry.handlerAt(((ChannelRegisters) registry.parser).range);
        if (handler == null) return false;
        // Only indexes 0 to 3 read lastValues; higher indexes below getType(), or any index while
        // the channel is inactive, compare against Channel.mode instead.
        for (int i = 0; i < handler.getType(); i++) {
            int value = (!handler.isActive() || i < 0 || i >= 4) ? Channel.mode : handler.lastValues[i];
            if (value == symbol) return true;
        }
        return false;
    }

    @Override
    public void write(byte[] data, int length) {
        Processor parser = (Processor) this.parser;
        byte[] bytes = data;

        for (int i = 0; i < length; i++) {
            byte b = bytes[i];
            // 0xFF starts a new frame; the next byte selects the state
            if (b == -1) {
                parser.count = 10000;
                parser.timer.feedByte(b, 0);
                parser.counter.receiveByte(b, 0);
                continue;
            }

            int nextCount;
            // The current count picks the consumer: 10000 takes the byte itself as the next count,
            // 2 and 15 hand it to counter or timer, which return the next count, and any other
            // count stores it as payload and leaves the count unchanged.
            switch (parser.count) {
                case 10000:
                    nextCount = b;
                    break;
                case 2:
                    nextCount = parser.counter.receiveByte(b, parser.count);
                    break;
                case 15:
                    nextCount = parser.timer.feedByte(b, parser.count);
                    break;
                default:
                    DataBuffer dataBuffer = parser.state;
                    // Payload stops growing at 65536 bytes and later bytes are dropped. The
                    // running sum adds each byte as unsigned, so 0xC8 (-56) adds 200.
                    if (dataBuffer.dataSize < 65536) {
                        byte[] arr = dataBuffer.data;
                        int idx = dataBuffer.dataSize;
                        arr[idx] = b;
                        dataBuffer.dataSize = idx + 1;
                        dataBuffer.state = dataBuffer.state + b;
                        if (b < 0) dataBuffer.state += 256;
                    }
                    continue;
            }

            parser.count = nextCount;
        }
    }

    @Override
    public void flush() {
        // The control link closed: reported as event 23, like the other network drivers.
        if (handlers instanceof OscilloscopeScreen) ((OscilloscopeScreen) handlers).setSize(23);
    }

    public Channel handlerAt(int index) {
        // Indexes outside 0 to 9 return null rather than throwing.
        if (index < 0 || index >= 10) return null;
        return ((Channel[]) handlers)[index];
    }

    public DecoderRegistry() {
        this.handlers = new Channel[10];
        this.parser = new ChannelRegisters();
        ((Channel[]) handlers)[0] = new FpgaChannelBlock();
        ((Channel[]) handlers)[1] = new SimpleChannel();
        ((Channel[]) handlers)[2] = new SingleChannelSource();
        ((Channel[]) handlers)[3] = new SlotRouter();
        ((Channel[]) handlers)[4] = new DefaultPacketHandler();
        ((Channel[]) handlers)[5] = new FixedConfig3();
        ((Channel[]) handlers)[6] = new FixedConfig2();
        ((Channel[]) handlers)[7] = new FixedConfig();
        ((Channel[]) handlers)[8] = new ObserverSource(8);
        ((Channel[]) handlers)[9] = new ObserverSource(9);
    }
    public DecoderRegistry(Processor parser, OscilloscopeScreen handlers) {
        this.parser = parser;
        this.handlers = handlers;
    }
}
