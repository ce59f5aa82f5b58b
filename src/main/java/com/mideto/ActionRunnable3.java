/*
 * Runs one of three actions on a HighResEngine from whatever thread executes it, and kind picks
 * the action: 0 processes the engine's buffer, 1 raises offsetPending and then sends command 227
 * with 1 to the engine's listener, and any other kind sends command 227 with 0.
 */
package com.mideto;

public final class ActionRunnable3 implements Runnable {
    public final int kind;
    public final HighResEngine engine;

    public ActionRunnable3(HighResEngine engine, int kind) {
        this.kind = kind;
        this.engine = engine;
    }

    @Override
    public final void run() {
        HighResEngine soundEngine2;
        // kind is final, so each instance always repeats the same one of the three actions.
        switch (kind) {
            case 0:
                this.engine.processBuffer();
                return;
            case 1: {
                soundEngine2 = this.engine;
                soundEngine2.offsetPending = true;
                ChannelRange[] scales = ChannelTable.highFreqScales;
                this.engine.listener.sendCommand(227, 1);
                return;
            }
            default: {
                soundEngine2 = this.engine;
                ChannelRange[] scales = ChannelTable.highFreqScales;
                this.engine.listener.sendCommand(227, 0);
                return;
            }
        }
    }
}
