/*
 * Fixed pool of byte buffers passed from a producer to a consumer. Each slot moves through four
 * states: acquireFree makes it ACQUIRED, markReady makes it READY, acquireReady makes it CONSUMED
 * and release makes it FREE again. freeHead and readyHead walk the slots in index order and become
 * NOTFOUND when the next slot is not in the state they look for. All transitions lock one object.
 * Only one acquired and one consumed index are tracked, so each buffer must be marked or released
 * before the next is taken.
 */
package com.mideto;

public class RingBuffer {
    public volatile int count = 0;           // number of buffers
    public volatile int bufferSize;                // bytes in a buffer
    public volatile byte[][] buffers; // the buffers
    public volatile int[] states;	    // for each of the buffers

    public volatile int[] lengths;	    // valid length of input buffers
    public volatile int freeHead;	    // index of first of the free buffers
    public volatile int readyHead;		    // index of first of the ready buffers
    public volatile int consumedIndex;    // index of the current consumed buffer
    public volatile int acquiredIndex;	// index of the current acquired buffer

    public static final int FREE 	  = 0; // buffer states
    public static final int ACQUIRED  = 1;
    public static final int READY 	  = 2;
    public static final int CONSUMED  = 3;

    public static final int NOTFOUND  = -1;

    public volatile Object lock = new Object();

    public RingBuffer(int count, int bufferSize) {
        this.count = count;
        this.bufferSize = bufferSize;

        buffers = new byte[count][bufferSize];
        states = new int[count];
        lengths = new int[count];
        for (int i=0; i<count; i++)
            states[i] = FREE;
        freeHead = 0;
        readyHead = NOTFOUND;

        reset();
    }

    /**
     * Default pool of 60 buffers of 16384 bytes each; bufferSize stays 0 in this case.
     */
    public RingBuffer() {
        count = 60;
        buffers = new byte[count][16384];
        states = new int[count];
        lengths = new int[count];
        for (int i=0; i<count; i++)
            states[i] = FREE;
        freeHead = 0;
        readyHead = NOTFOUND;
    }

    /**
     * Returns null when no free slot is known. The head then moves to the next index, wrapping
     * after count - 1, and becomes NOTFOUND if that slot is not FREE. For example, with count 3
     * and slot 2 READY, taking slot 1 moves the head to 2, sees READY and sets NOTFOUND.
     */
    public final byte[] acquireFree() {
        synchronized (lock) {
            if (freeHead == NOTFOUND)
                return null;
            acquiredIndex = freeHead;
            states[acquiredIndex] = ACQUIRED;
            freeHead++;
            if (freeHead>count-1)
                freeHead = 0;

            if (states[freeHead]!=FREE)
                freeHead = NOTFOUND;

            return buffers[acquiredIndex];
        }
    }

    /**
     * Walks READY slots the same way and returns null when none is ready; the returned buffer
     * stays CONSUMED until release().
     */
    public final byte[] acquireReady() {
        synchronized (lock) {
            if (readyHead == NOTFOUND) return null;
            consumedIndex = readyHead;
            states[consumedIndex] = CONSUMED;
            readyHead++;
            if (readyHead > count - 1) readyHead = 0;
            if (states[readyHead] != READY) {
                readyHead = NOTFOUND;
            }
            return buffers[consumedIndex];
        }
    }

    /**
     * Frees the last consumed slot, which becomes the free head only when no free head is known.
     */
    public final void release() {
        synchronized (lock) {
            states[consumedIndex] = FREE;
            if (freeHead == NOTFOUND) {
                freeHead = consumedIndex;
            }
        }
    }

    public final void markReady() {
        synchronized (lock) {
            // Only an ACQUIRED slot changes, so a second call on the same slot does nothing.
            if (states[acquiredIndex] == ACQUIRED) {
                states[acquiredIndex] = READY;
                if (readyHead == NOTFOUND) {
                    readyHead = acquiredIndex;
                }
            }
        }
    }

    /**
     * Also records len as the slot's valid length.
     */
    public final void markReadyWithLength(int len) {
        synchronized (lock) {
            if (states[acquiredIndex] == ACQUIRED) {
                states[acquiredIndex] = READY;
                lengths[acquiredIndex] = len;
                if (readyHead == NOTFOUND) {
                    readyHead = acquiredIndex;
                }
            }
        }
    }

    /**
     * Returns every slot to FREE and restarts the free walk at 0; lengths and the acquired and
     * consumed indexes keep their values.
     */
    public final void reset() {
        for (int i=0; i<count; i++)
            states[i] = FREE;
        freeHead = 0;
        readyHead = NOTFOUND;
    }
}
