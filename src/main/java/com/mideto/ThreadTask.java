/*
 * Runs one controller job per instance, chosen by the action code given to the constructor. Action
 * 1 starts the capture thread, 2 creates the setup, 0 sends channel commands, and any other value
 * sends state commands. Both command cases hand their built commands to dataStream.verifyAll while
 * holding the controller lock.
 */
package com.mideto;

import java.util.ArrayList;

/**
 * Runs one of several OscilloscopeController jobs, selected by the action.
 */
public final class ThreadTask implements Runnable {

    public final OscilloscopeController owner;
    public final int action;

    public ThreadTask(OscilloscopeController owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (action) {
            case 1: {    // Start the capture thread once
                OscilloscopeController oscilloscopeController = owner;
                // The flag is set before the thread starts, so a later run with action 1 sees
                // capturing as true and starts nothing.
                if (!oscilloscopeController.capturing) {
                    oscilloscopeController.capturing = true;
                    new TaskThread(oscilloscopeController, 11).start();
                }
            }
            break;

            case 2:
                OscilloscopeController.createSetup(owner);
                break;

            // Any action other than 0, 1 or 2 lands here, even though case 0 is written below it.
            default: {    // Submit the mode codes
                OscilloscopeController oscilloscopeController2 = owner;
                synchronized (oscilloscopeController2.lock) {
                    oscilloscopeController2.dataStream.verifyAll(CommandBuilder2.buildStateCommands(oscilloscopeController2));
                }
                break;
            }

            case 0: {   // Submit the channel codes
                OscilloscopeController oscilloscopeController3 = owner;
                oscilloscopeController3.listener.getClass();
                try {
                    // Short delay before building the codes
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ArrayList pointers = new ArrayList<>();
                // The selections are offset by 2 and 3, so selections 0 and 1 pass 2 and 4.
                pointers.addAll(CommandBuilder2.buildChannelCommands(oscilloscopeController3, oscilloscopeController3.controls[0].selected + 2, oscilloscopeController3.controls[1].selected + 3));
                synchronized (oscilloscopeController3.lock) {
                    oscilloscopeController3.dataStream.verifyAll(pointers);
                }
                break;
            }
        }
    }
}
