/*
 * Parses the RIFF header and the chunk list once in open, which leaves the stream positioned at
 * the start of the sample data. readFrames then pulls whole frames through a 4 KiB buffer that
 * readSample refills. Samples are turned into doubles with offset + raw * scale, and framesRead
 * stops reading at frameCount.
 */
package com.mideto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads PCM WAV files (8 to 64 bit integer samples) as interleaved doubles in -1..1. */
public class WavFile {
    public IoState ioState;
    public InputStream inputStream;
    public int channelCount;
    public long sampleRate;
    public long frameCount;
    public int bytesPerSample;
    public int validBits;
    /**
     * Multiplier from a raw integer to the -1..1 range, chosen in open from validBits.
     */
    public double scale;
    /**
     * -1 for unsigned 8-bit data, 0 otherwise.
     */
    public int offset;
    public long framesRead;
    public final byte[] buffer = new byte[4096];
    public int bufferPos;
    public int bufferLength;

    public static WavFile open(File file) throws IOException {
        WavFile wav = new WavFile();
        wav.inputStream = new FileInputStream(file);
        byte[] head = new byte[12];
        // A short read or a wrong tag at byte 0 or byte 8 closes the stream and throws.
        if (wav.inputStream.read(head) != 12 || readLE(head, 0, 4) != 0x46464952L || readLE(head, 8, 4) != 0x45564157L) {
            wav.inputStream.close();
            throw new IOException("Not a RIFF/WAVE file");
        }
        boolean format = false;
        byte[] chunk = new byte[8];
        // Walks the chunks until the data chunk is found. Unknown chunks are skipped, and reaching
        // the end of the file throws.
        while (true) {
            if (wav.inputStream.read(chunk) != 8) {
                wav.inputStream.close();
                throw new IOException("No data chunk");
            }
            long id = readLE(chunk, 0, 4);
            long size = readLE(chunk, 4, 4);
            // Chunks are padded to an even length.
            long padded = size + (size & 1);
            if (id == 0x20746D66L) {
                byte[] fmt = new byte[(int) padded];
                if (wav.inputStream.read(fmt) != fmt.length || readLE(fmt, 0, 2) != 1) {
                    wav.inputStream.close();
                    throw new IOException("Only PCM WAV files are supported");
                }
                wav.channelCount = (int) readLE(fmt, 2, 2);
                wav.sampleRate = readLE(fmt, 4, 4);
                int blockAlign = (int) readLE(fmt, 12, 2);
                wav.validBits = (int) readLE(fmt, 14, 2);
                // Rounds up to whole bytes, so 12 valid bits take 2 bytes.
                wav.bytesPerSample = (wav.validBits + 7) / 8;
                // blockAlign must equal bytes × channels, for example 4 for 16-bit stereo. Other
                // layouts are rejected.
                if (wav.channelCount < 1 || wav.bytesPerSample < 1 || wav.bytesPerSample > 8
                        || wav.bytesPerSample * wav.channelCount != blockAlign) {
                    wav.inputStream.close();
                    throw new IOException("Unsupported WAV format");
                }
                format = true;
            } else if (id == 0x61746164L) {
                if (!format) {
                    wav.inputStream.close();
                    throw new IOException("Data chunk before format chunk");
                }
                // For example, 88200 data bytes of 16-bit stereo give 22050 frames.
                wav.frameCount = size / ((long) wav.bytesPerSample * wav.channelCount);
                break;
            } else {
                wav.inputStream.skip(padded);
            }
        }
        // 8-bit samples are unsigned, wider ones signed.
        if (wav.validBits > 8) {
            wav.offset = 0;
            // For 16 bits the scale is 1/32768, so -32768 maps to -1.0.
            wav.scale = 1.0 / (1L << (wav.validBits - 1));
        } else {
            wav.offset = -1;
            // For 8 bits the scale is 2/255 with offset -1, so 0 maps to -1.0 and 255 maps to 1.0.
            wav.scale = 2.0 / ((1 << wav.validBits) - 1);
        }
        wav.ioState = IoState.READING;
        return wav;
    }

    /** Fills samples with whole interleaved frames; returns the number of frames read (0 at the end). */
    public int readFrames(double[] samples) throws IOException {
        if (ioState != IoState.READING) throw new IOException("Cannot read from WavFile instance");
        // Any samples left over when the length is not a multiple of channelCount are not written.
        int frames = samples.length / channelCount;
        int index = 0;
        for (int f = 0; f < frames; f++) {
            // Stops early at the end of the data and returns the frames filled so far.
            if (framesRead == frameCount) return f;
            for (int c = 0; c < channelCount; c++) samples[index++] = offset + readSample() * scale;
            framesRead++;
        }
        return frames;
    }

    private long readSample() throws IOException {
        long value = 0;
        for (int b = 0; b < bytesPerSample; b++) {
            if (bufferPos == bufferLength) {
                bufferLength = inputStream.read(buffer, 0, buffer.length);
                bufferPos = 0;
                // The file ended in the middle of a sample.
                if (bufferLength < 1) throw new IOException("Not enough data available");
            }
            long v = buffer[bufferPos++];
            // Every byte but the last is unsigned; the last carries the sign (except for 8 bit).
            if (b < bytesPerSample - 1 || bytesPerSample == 1) v &= 0xFF;
            value += v << (b * 8);
        }
        return value;
    }

    private static long readLE(byte[] data, int pos, int count) {
        long value = 0;
        // Reads count bytes least-significant first, so bytes 0x10, 0x00 read as 16.
        for (int i = count - 1; i >= 0; i--) value = (value << 8) | (data[pos + i] & 0xFF);
        return value;
    }
}
