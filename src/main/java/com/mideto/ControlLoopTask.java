/*
 * Runnable whose mode selects one of three actions on an OscilloscopeScreen. Mode 0 is the main
 * loop step, mode 1 reschedules the main task and sets sampleCounter to 7, and any other mode only
 * sets sampleCounter to 6.
 */
package com.mideto;

public final class ControlLoopTask implements Runnable {

    public final int mode;
    public final OscilloscopeScreen owner;

    public ControlLoopTask(OscilloscopeScreen scopeScreen, int mode) {
        this.mode = mode;
        this.owner = scopeScreen;
    }

    @Override
    public final void run() {
        OscilloscopeScreen screen;
        switch (this.mode) {
            case 0:
                screen = this.owner;
                // -20 is the most urgent Android thread priority, and it is applied to the running
                // thread on every mode 0 pass.
                android.os.Process.setThreadPriority(-20);
                ScopeSetup setup = screen.acquisition;
                // setup.mode works as a counter. Starting from 0, every 33rd pass resets it and
                // sends one packet: the packed register block when running is set (running is then
                // cleared), otherwise the static nonce.
                setup.mode++;
                if (setup.mode >= 33) {
                    setup.mode = 0;
                    if (setup.running) {
                        PacketHeader header = setup.regs;
                        header.offset = setup.channelBits;
                        header.pack();
                        setup.dataLink.sendData(setup.regs.buffer);
                        setup.running = false;
                    } else {
                        setup.dataLink.sendData(ScopeSetup.nonce);
                    }
                }

                // The stream tick and the rescheduling of mainTask happen on every mode 0 pass,
                // whether or not a packet was sent, which keeps the loop going.
                screen.stream.tick();
                screen.taskQueue.schedule(screen.mainTask);
                break;
            case 1:
                screen = this.owner;
                screen.taskQueue.schedule(screen.mainTask);
                screen.sampleCounter = 7;
                break;
            default:
                this.owner.sampleCounter = 6;
        }
    }
}
