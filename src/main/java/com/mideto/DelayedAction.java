package com.mideto;

/**
 * Runs one of several deferred device operations, chosen by action
 */
public final class DelayedAction implements Runnable {

    public final HsAccelDevice owner;
    public final int action;

    public DelayedAction(HsAccelDevice owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch(action) {
            case 0:
                owner.processData();
                break;
            case 1:
                owner.startStreaming();
                break;
            case 2:
                owner.connection.sendCommand('\u0005', 0x0000, 0x0000, null);
                owner.state2 = 6;
                break;
            case 3:
                owner.processData();
                break;
            default:
                owner.connection.readControl('\u00f0', 0x0000, new DataForwarder(owner, 1));
                break;
        }
    }
}
