/*
 * Writes a recording as 16-bit PCM WAV data. writeWavHeader emits the RIFF header and writeSamples
 * then appends the interleaved samples, so the header must go first on the same stream. Both
 * methods leave out the recording's meta channel when it has one. Samples are scaled so that the
 * largest absolute value across all written channels maps to 32767, after the first channel has
 * had its mean removed.
 */
package com.mideto;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import com.mideto.hscope.MainActivity;

public class WavWriter {
    public static void writeSamples(ParsedRecording recording, int sampleCount, ChannelStream stream) throws IOException {
        int activeChannels = recording.channels.size();
        if (recording.hasMetaChannel()) {
            activeChannels--;
        }

        int blockSize = 10240 * activeChannels;
        int totalSize = blockSize * 2;
        ByteBuffer buffer = ByteBuffer.allocate(totalSize);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        ((Buffer) buffer).limit(10240);

        FloatBuffer[] channelBuffers = new FloatBuffer[activeChannels];
        for (int i = 0; i < activeChannels; i++) {
            channelBuffers[i] = recording.getChannelFloatBufferLimited(i);
        }

        // Remove DC offset from first channel
        FloatBuffer referenceBuffer = channelBuffers[0];
        // Only channel 0 has its mean removed, and this is done in place in its float buffer; for
        // example, samples 1, 2, 3 become -1, 0, 1.
        double sum = 0.0;
        for (int i = 0; i < sampleCount; i++) {
            sum += (double) referenceBuffer.get(i);
        }
        double mean = sum / (double) sampleCount;
        for (int i = 0; i < sampleCount; i++) {
            referenceBuffer.put(i, (float) ((double) referenceBuffer.get(i) - mean));
        }

        // Find max absolute value across all channels for normalization
        float maxAmplitude = -Float.MAX_VALUE;
        for (int i = 0; i < sampleCount; i++) {
            for (int ch = 0; ch < activeChannels; ch++) {
                if ((double) channelBuffers[ch].get(i) > (double) maxAmplitude) {
                    maxAmplitude = channelBuffers[ch].get(i);
                }
                if ((double) (-channelBuffers[ch].get(i)) > (double) maxAmplitude) {
                    maxAmplitude = -channelBuffers[ch].get(i);
                }
            }
        }

        int sample;
        for (sample = 0; sample < sampleCount; sample++) {
            // Also fires at sample 0, where it writes nothing and clear lifts the initial 10240
            // limit. Each later flush writes exactly 10240 frames, which fill the
            // 2*10240*channels-byte buffer. Progress is reported in thousands of samples, so 20480
            // reports 20.
            if (sample % 10240 == 0) {
                // Flush the filled chunk
                ((Buffer) buffer).limit(buffer.position());
                ((Buffer) buffer).rewind();
                stream.channel.write(buffer);
                ((Buffer) buffer).clear();
                MainActivity.notifyIndexChanged(sample / 1000);
            }

            for (int ch = 0; ch < activeChannels; ch++) {
                // Writes one little-endian short per channel, in channel order; a value equal to
                // maxAmplitude becomes 32767 and its negation becomes -32767.
                buffer.putShort((short) (int) (channelBuffers[ch].get(sample) * 32767.0F / maxAmplitude));
            }
        }

        // Write remaining buffer
        ((Buffer) buffer).limit(buffer.position());
        ((Buffer) buffer).rewind();
        // Flushes happen only at the start of each chunk, so a sampleCount that is an exact
        // multiple of 10240 leaves a full final chunk to be written here.
        stream.channel.write(buffer);

        MainActivity.notifyIndexChanged(sample / 1000);
    }

    /**
     * dataSize is sampleCount times 2 bytes per channel, and the RIFF size adds 36 for the header
     * that follows it. For example, 1000 samples on 2 channels at 44100 give a dataSize of 4000, a
     * fileSize of 4036 and a byteRate of 176400.
     */
    public static void writeWavHeader(ParsedRecording recording, ChannelStream stream) {
        int numChannels = recording.channels.size();
        if (recording.hasMetaChannel()) {
            numChannels--;
        }

        int bytesPerSample = 2 * numChannels;
        int dataSize = recording.sampleCount * bytesPerSample;
        int fileSize = dataSize + 36;
        // The timebase is truncated to an int to give the sample rate.
        int sampleRate = (int) recording.timebase;
        int byteRate = (int) recording.timebase * 2 * numChannels;

        stream.writeString("RIFF");                      // ChunkID
        stream.writeInt(fileSize);                       // ChunkSize
        stream.writeString("WAVE");                      // Format

        stream.writeString("fmt ");                      // Subchunk1ID
        stream.writeInt(16);                             // Subchunk1Size for PCM
        stream.writeShort((short) 1);                    // AudioFormat = PCM
        stream.writeShort((short) numChannels);          // NumChannels
        stream.writeInt(sampleRate);                     // SampleRate
        stream.writeInt(byteRate);                       // ByteRate
        stream.writeShort((short) bytesPerSample);       // BlockAlign
        stream.writeShort((short) 16);                   // BitsPerSample

        stream.writeString("data");                      // Subchunk2ID
        stream.writeInt(dataSize);                       // Subchunk2Size
    }
}
