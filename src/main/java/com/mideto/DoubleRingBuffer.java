package com.mideto;

/**
 * Fixed pool of preallocated buffers passed between a writer and a reader; states and indices
 * change only under lock.
 */
public class DoubleRingBuffer {

        public volatile double[][] buffers;
        public volatile int 	   capacity = 0;

        // Indeks bufora w stanach: 0-wolny, 1-zapis, 2-gotowy, 3-odczyt
        public volatile int[] 	   states;

        public volatile int 	   count;
        public volatile int 	   nextIndex;	// Indeks następnego końca do odczytu
        public volatile int 	   writeIndex;	// Indeks aktualnego zapisu
        public volatile int 	   currentIndex;// Indeks aktualnego odczytu

        public volatile Object lock = new Object();

        public DoubleRingBuffer(int capacity, int bufferSize)
        {

            this.capacity = capacity;
            buffers = new double[capacity][bufferSize]; // Alokuj z góry
            states = new int[capacity];
            int[] prio = new int[capacity];
            for (int i=0; i<capacity; i++) {
                states[i] = 0;
            }
            count = 0;
            nextIndex = -1;

            reset();
        }

        // Reserves a free buffer for writing; count is the first free slot (-1: none), null when all are busy.
        public final double[] getWriteBuffer() {
            synchronized (lock) {
                if (count == -1) return null;
                writeIndex = count;
                states[writeIndex] = 1;
                count++;
                if (count > capacity - 1) count = 0;
                if (states[count] != 0) count = -1;
                return buffers[writeIndex];
            }
        }

        // Rezerwuje bufor do odczytu
        public final double[] acquireRead() {
            synchronized (lock) {
                if (nextIndex != -1) {
                    currentIndex = nextIndex;
                    states[currentIndex] = 3; // Ustaw jako "w trakcie odczytu"

                    nextIndex++;
                    if (nextIndex > (capacity - 1)) nextIndex = 0;

                    // The read chain continues only if the next slot is already ready; otherwise
                    // the reader waits for markReady.
                    if (states[nextIndex] != 2) nextIndex = -1;

                    return buffers[currentIndex]; // Zwracamy referencję do bufora
                }
            }
            return null; // Brak danych do odczytu
        }

        // Callback - oznacza bufor jako gotowy do odczytu, a dane jako możliwe do odczytu
        public final void markReady() {
            synchronized (lock) {
                // Only a slot in write state can become ready, so repeated calls do not publish it
                // twice.
                if (states[writeIndex] == 1) {
                    states[writeIndex] = 2; // Oznacz jako gotowy
                    if (nextIndex == -1) nextIndex = writeIndex;
                }
            }
        }

        // Resetuje wszystkie bufory do stanu wolnego
        public final void reset() {
            synchronized (lock) {
                // Buffer contents are kept; only states and the read index are cleared.
                for (int i = 0; i < capacity; i++) {
                    states[i] = 0;
                }
                count = 0;
                nextIndex = -1;
            }
        }
    }
