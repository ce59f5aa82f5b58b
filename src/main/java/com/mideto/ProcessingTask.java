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

                sensor.scratch[0] = 0;
                sensor.listener.writeConfig(sensor.scratch);

                // A reply of 33 in scratch[0] means the config was accepted and the main task
                // runs. Otherwise the task waits 20 ms and, if still stopping, posts the pause
                // task.
                if (sensor.scratch[0] != 33) {
                    try {
                        Thread.sleep(20L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (sensor.listener.isStopping()) {
                        sensor.taskQueue.post(sensor.pauseTask);
                    }
                } else {
                    sensor.taskQueue.post(sensor.mainTask);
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

                if (sensor.stopPending) {
                    sensor.canStart();
                } else if (sensor.listener.isStopping()) {
                    android.os.Process.setThreadPriority(-20);

                    double frequency = sensor.getRanges()[sensor.selectedRange].frequency;
                    ScopeController5 handle = sensor.listener;
                    byte[] bytes = sensor.rawBytes;
                    int size = sensor.bufferSize;

                    // Rates above 500000 read through readFrame and lower rates through readBlock.
                    // Either count is divided by scaleDivisor, and a result of -1 ends
                    // acquisition.
                    sensor.cursor = frequency > 500000.0
                            ? handle.readFrame(bytes, size) / sensor.scaleDivisor
                            : handle.readBlock(bytes, size) / sensor.scaleDivisor;

                    if (sensor.cursor == -1) {
                        sensor.listener.stopAcquisition();
                    } else {
                        sensor.sampleCount = sensor.cursor;
                        sensor.cursor = 0;

                        // In wide-band mode the first sample pair is overwritten by the second
                        // pair before decoding.
                        if (sensor.wideBand) {
                            sensor.rawBytes[0] = sensor.rawBytes[2];
                            sensor.rawBytes[1] = sensor.rawBytes[3];
                        }

                        sensor.outIndex = 0;

                        try {
                            sensor.traces[0].clear();
                            sensor.auxTrace.reset();

                            // Each pass takes two unsigned bytes and recentres them on 128. For
                            // example, byte 200 gives 72. Only the second value of the pair is
                            // offset by gain.
                            while (sensor.cursor < sensor.bufferSize - 1) {
                                sensor.firstValue = 0.0;
                                sensor.secondValue = 0.0;

                                sensor.firstValue += (sensor.rawBytes[sensor.cursor++] & 0xFF) - 128.0;
                                sensor.secondValue += ((sensor.rawBytes[sensor.cursor++] & 0xFF) - 128.0) - sensor.gain;

                                sensor.firstValue /= sensor.scaleDivisor;
                                sensor.secondValue /= sensor.scaleDivisor;

                                // Writes two output points per pass, so plotBuffer[0] must hold at
                                // least bufferSize - 1 entries.
                                sensor.plotBuffer[0][sensor.outIndex++] = sensor.traces[0].convert(sensor.firstValue);
                                sensor.plotBuffer[0][sensor.outIndex++] = sensor.traces[0].convert(sensor.secondValue);
                            }

                            sensor.traces[0].setLength(sensor.sampleCount);

                            if (sensor.listener != null && sensor.listener.isStopping()) {
                                sensor.listener.setSize(9);
                            }

                            SoundEngine.autoAdjustBand(sensor, sensor.traces[0], 0);

                        } catch (NullPointerException ignored) {
                        }

                        if (sensor.listener.isStopping()) {
                            // The next poll is posted under sensor.lock.
                            synchronized (sensor.lock) {
                                sensor.taskQueue.post(sensor.pollTask);
                            }
                        }
                    }
                }
                return;
            }

            case 7: {
                SensorController sensor = this.owner;
                sensor.listener.calibration.collect(sensor, sensor.rawBytes, sensor.scaleDivisor);
                return;
            }

            case 8: {
                this.owner.listener.sendControl(128, 51, 0, 0);
                return;
            }

            case 9: {
                SensorController sensor = this.owner;
                android.os.Process.setThreadPriority(-20);

                if (sensor.stopPending) {
                    sensor.canStart();
                } else {
                    sensor.listener.calibration.update();

                    if (sensor.listener.isStopping()) {
                        sensor.taskQueue.post(sensor.mainTask);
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
