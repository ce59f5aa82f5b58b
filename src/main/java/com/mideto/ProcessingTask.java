/*
 * Runs one step of SensorController work, with kind choosing the step. Most kinds delegate to a
 * single owner method: 0 and the default both call decodeBlock, and 1 and 5 both call finishTrack.
 * Kinds 2, 6 and 9 drive acquisition and schedule further tasks on the owner's taskQueue only
 * while the listener reports it is stopping. Kind 6 reads raw bytes, centres each byte around 128
 * and feeds the results through channel 0. It then computes statistics and auto-adjusts the band.
 */
package com.mideto;

public final class ProcessingTask implements Runnable {
    public final int kind;
    public final SensorController owner;

    public ProcessingTask(SensorController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                this.owner.decodeBlock();
                return;
            }

            case 1: {
                this.owner.finishTrack();
                return;
            }

            case 2: {
                SensorController sensor = this.owner;

                // Clearing the slot first means a 33 left over from an earlier call cannot satisfy
                // the check below.
                sensor.scratch[0] = 0;
                sensor.listener.writeConfig(sensor.scratch);

                // Without 33 the task waits 20 ms and schedules pauseTask, but only while the
                // listener is stopping. With 33 it goes on to mainTask.
                if (sensor.scratch[0] != 33) {
                    try {
                        Thread.sleep(20L);
                    } catch (InterruptedException e) {
                        // An interruption is only printed, and the task carries on to the
                        // scheduling check.
                        e.printStackTrace();
                    }

                    if (sensor.listener.isStopping()) {
                        sensor.taskQueue.schedule(sensor.pauseTask);
                    }
                } else {
                    sensor.taskQueue.schedule(sensor.mainTask);
                }
                return;
            }

            case 3: {
                ScopeController5 handle = this.owner.listener;
                ChannelRange[] ranges = ChannelTable.highFreqScales;
                handle.sendControl(64, 233, 0, 0);
                return;
            }

            case 4: {
                this.owner.applyFilter();
                return;
            }

            case 5: {
                this.owner.finishTrack();
                return;
            }

            case 6: {
                SensorController sensor = this.owner;

                // A pending stop takes precedence, so canStart runs and no read happens.
                if (sensor.stopPending) {
                    sensor.canStart();
                } else if (sensor.listener.isStopping()) {
                    // A negative value raises the current thread's priority under Android's
                    // scheduling for the read and conversion below.
                    android.os.Process.setThreadPriority(-20);

                    double frequency = sensor.getRanges()[sensor.rangeIndex].frequency;
                    ScopeController5 handle = sensor.listener;
                    byte[] bytes = sensor.pcmBuffer;
                    int size = sensor.bufferSize;

                    // Rates above 500000 read through readFrame and lower rates through readBlock.
                    // Either count is divided by blockSize, and a read result of -1 ends
                    // acquisition.
                    int count = frequency > 500000.0
                            ? handle.readFrame(bytes, size)
                            : handle.readBlock(bytes, size);
                    // For example, a count of 1024 with blockSize 2 gives frameLength 512, which
                    // is what computeStats receives.
                    sensor.sampleIndex = count == -1 ? -1 : count / sensor.blockSize;

                    if (sensor.sampleIndex == -1) {
                        sensor.listener.stopAcquisition();
                    } else {
                        sensor.frameLength = sensor.sampleIndex;
                        sensor.sampleIndex = 0;

                        if (sensor.wideBand) {
                            // Copies the second byte pair over the first, so both slots hold the
                            // same values.
                            sensor.pcmBuffer[0] = sensor.pcmBuffer[2];
                            sensor.pcmBuffer[1] = sensor.pcmBuffer[3];
                        }

                        sensor.outIndex = 0;

                        // A NullPointerException anywhere in this block is swallowed, so the
                        // pollTask scheduling below still runs.
                        try {
                            sensor.channels[0].resetAccumulators();
                            sensor.analyzer.loadSettings();

                            // Each pass consumes two bytes and writes two outputs, and the loop
                            // runs until sampleIndex reaches bufferSize - 1. With an even
                            // bufferSize every pair is read, and floatBuffers[0] receives
                            // bufferSize values.
                            while (sensor.sampleIndex < sensor.bufferSize - 1) {
                                sensor.peakA = 0.0;
                                sensor.peakB = 0.0;

                                // Peaks are reset on each pass, so each one holds a single
                                // unsigned byte minus 128, and peakB also has gain subtracted.
                                // With blockSize 2, the byte 192 gives (192 - 128) / 2 = 32.0.
                                sensor.peakA += (sensor.pcmBuffer[sensor.sampleIndex++] & 0xFF) - 128.0;
                                sensor.peakB += ((sensor.pcmBuffer[sensor.sampleIndex++] & 0xFF) - 128.0) - sensor.gain;

                                sensor.peakA /= sensor.blockSize;
                                sensor.peakB /= sensor.blockSize;

                                sensor.floatBuffers[0][sensor.outIndex++] = sensor.channels[0].computeSample(sensor.peakA);
                                sensor.floatBuffers[0][sensor.outIndex++] = sensor.channels[0].computeSample(sensor.peakB);
                            }

                            sensor.channels[0].computeStats(sensor.frameLength);

                            if (sensor.listener != null && sensor.listener.isStopping()) {
                                sensor.listener.setSize(9);
                            }

                            SoundEngine.autoAdjustBand(sensor, sensor.channels[0], 0);

                        } catch (NullPointerException ignored) {
                        }

                        if (sensor.listener.isStopping()) {
                            // The poll task is scheduled while holding the sensor's lock.
                            synchronized (sensor.lock) {
                                sensor.taskQueue.schedule(sensor.pollTask);
                            }
                        }
                    }
                }
                return;
            }

            case 7: {
                SensorController sensor = this.owner;
                sensor.listener.calibration.processFrame(sensor, sensor.pcmBuffer, sensor.blockSize);
                return;
            }

            case 8: {
                this.owner.listener.sendControl(128, 51, 0, 0);
                return;
            }

            case 9: {
                SensorController sensor = this.owner;
                android.os.Process.setThreadPriority(-20);

                // As in kind 6, a pending stop skips the read and calls canStart.
                if (sensor.stopPending) {
                    sensor.canStart();
                } else {
                    sensor.listener.calibration.readChunk();

                    if (sensor.listener.isStopping()) {
                        sensor.taskQueue.schedule(sensor.mainTask);
                    }
                }
                return;
            }

            default: {
                this.owner.decodeBlock();
            }
        }
    }
}
