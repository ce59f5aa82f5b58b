/*
 * Wires a socket control link to a header parser and a packet sender, then drives both from tick.
 * init must run first: it builds the connection, points both at it and at the screen, and starts
 * the writer thread; tick then repeats the seed bytes until the parser reports ready and after
 * that sends packets periodically.
 */
package com.mideto;

public class Processor {
    public final DataBuffer state = new DataBuffer();
    public final HeaderParser2 timer;
    public final PacketReceiver counter;

    public int count=0;
    public ConnectionHandler model;

    public Processor() {
        this.timer = new HeaderParser2();
        this.counter = new PacketReceiver();
    }

    /** Opens the control link (IP as a 32-bit value, TCP port); its bytes go through DecoderRegistry. */
    public final void init(long ip, int port, OscilloscopeScreen screen, ScopeSetup setup) {
        model = new ConnectionHandler(new DecoderRegistry(this, screen));
        model.lastActivity = ip;
        model.readTimeout = port;
        timer.sink = counter.sender = model;
        timer.session = counter.processor = state.listener = screen;
        counter.handler = setup;
        counter.sampler = state;
        model.writerThread = new SocketConnectionThread(model);
        model.writerThread.start();
    }

    public final void sendRangeCommand(int channel, int weight) {
        counter.sendCommand(channel, weight);
    }

    public final void cleanup() {
        if (model != null) model.close();
    }

    public final void tick() {
        HeaderParser2 timer = this.timer;
        if (!timer.ready) {
            // Seed bytes go out once per 10 ticks: state cycles 0 to 9 and sends only on 0.
            if (timer.state == 0) {
                timer.sink.sendData(HeaderParser2.seedBytes);
            }
            timer.state++;
            if (timer.state >= 10) {
                timer.state = 0;
            }
        } else {
            PacketReceiver counter = this.counter;
            counter.sequence++;
            // Once ready, every 20th tick resets sequence and calls sendPacket twice.
            if (counter.sequence >= 20) {
                counter.sequence = 0;
                counter.sendPacket(); counter.sendPacket();
            }
        }
    }
}
