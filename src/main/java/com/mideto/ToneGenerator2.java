/*
 * Generates a sine tone as 16-bit PCM. Construction stores the frequency and channel count and
 * starts a TaskThread on this object with code 2. fillSamples builds 48000 samples, one second at
 * the 48 kHz rate its formula assumes. stop() ends the thread and releases the AudioTrack.
 */
package com.mideto;

import android.media.AudioTrack;

public class ToneGenerator2 {
    public double[] samples = null;
    public byte[] pcmBytes = null;
    public volatile int frequency = 1000;
    public TaskThread playThread = null;
    public boolean stopped = false;
    public AudioTrack audioTrack = null;
    public int channelCount = 1;
    public ToneGenerator2(int frequency, int channelCount){
        this.frequency = frequency;
        this.channelCount = channelCount;

        synchronized(this){
            stopped = false;
            playThread = new TaskThread(this, 2);
            playThread.start();
        }
    }
    /**
     * offset counts whole blocks of 48000 samples, so consecutive offsets give phase-continuous
     * blocks. At 1000 Hz each period spans 48 samples. offset * 48000 uses int arithmetic, so
     * offsets above 44739 overflow.
     */
    public final synchronized void fillSamples(int offset) {
        samples = new double[48000];
        for(int i=0; i< 48000; i++){
            samples[i] = Math.sin(
                    (offset * 48000 + i) *
                            (2 * Math.PI) /
                            ((double)48000 / frequency));
        }

        pcmBytes = new byte[48000 * 2];
        int index = 0;
        for (final double dVal : samples) {
            // scale to maximum amplitude
            final short val = (short) ((dVal * 32767));
            // in 16 bit wav PCM, first byte is the low order byte
            pcmBytes[index++] = (byte) (val & 0x00ff);
            // Stores 0x1234 as 0x34 then 0x12, two bytes per sample, which gives 96000 bytes.
            pcmBytes[index++] = (byte) ((val & 0xff00) >>> 8);
        }
    }

    /**
     * Sets stopped first, then interrupts the thread and joins it. Any exception there is
     * swallowed and leaves playThread set. The track is stopped, released and cleared, so a second
     * call skips it.
     */
    public final synchronized void stop() {
        stopped = true;
        if (playThread != null) {
            try {
                playThread.interrupt();
                playThread.join();
                playThread = null;
            } catch (Exception e) {
            }
        }
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }
}
