/*
 * Single-method action whose default run calls execute, so it fits any API that takes a Runnable.
 */
package com.mideto;

/** A deferred action (dialog answers, taps, list callbacks); also usable as a Runnable. */
public interface Task2 extends Runnable {
    void execute();

    @Override
    default void run() {
        execute();
    }
}
