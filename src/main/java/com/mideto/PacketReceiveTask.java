package com.mideto;

public final class PacketReceiveTask implements Runnable {
    public final int kind;
    public final AccelDevice owner;

    public PacketReceiveTask(AccelDevice owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Handle one received packet: data frames (0xFF) or status frames (0x01)
                AccelDevice device = this.owner;
                android.os.Process.setThreadPriority(-20);

                byte[] data = device.link.streamer.buffer.acquireReady();
                if (data != null) {
                    int length = device.link.streamer.currentSample();

                    if (data[0] == -1) {
                        if ((data[1] & 0xFF) == device.sampleCounter) {
                            device.link.streamer.releaseBuffer();
                            device.taskQueue.schedule(device.mainTask);
                            return;
                        }

                        if (!((data[1] & 0xFF) == device.sampleCounter + 1 || ((data[1] & 255) == 0 && device.sampleCounter == 255))) {
                            if ((device.info.lowNibble & 3) == 1) {
                                device.decodeLegacy(device.rxBuffer, length);
                            }
                            if ((device.info.lowNibble & 3) == 2) {
                                device.decodeThreeAxis(device.rxBuffer, length);
                            }
                        }
                        device.sampleCounter = data[1] & 0xFF;

                        if ((device.info.lowNibble & 3) == 1) {
                            device.decodeLegacy(data, length);
                        }
                        if ((device.info.lowNibble & 3) == 2) {
                            device.decodeThreeAxis(data, length);
                        }
                    } else if (data[0] == 1) {
                        if (length >= 9) {
                            device.battery.statusCode = ((data[8] << 8) & 0xff00) | (data[9] & 0xff);
                        }

                        if (data[1] == 4 && device.listener.isStopping()) {
                            device.listener.setState(6);
                            device.listener.sessionLog.stop();
                        }

                        device.info.channels[0].enabled = data[2] == 1;
                        device.info.channels[1].enabled = data[3] == 1;

                        int enabledCount = 0;
                        if (device.info.channels[0].enabled) {
                            enabledCount++;
                        }
                        if (device.info.channels[1].enabled) {
                            enabledCount++;
                        }

                        if (enabledCount != device.info.lowNibble) {
                            device.info.lowNibble = enabledCount;
                            device.configureChannels();

                            for (int j = 0; j < device.bandLimit; j++) {
                                device.setBand(j, device.settings.modes[j]);
                            }
                            device.setSampleRate(device.settings.defaultIndex);

                            if (device.notifyEnabled) {
                                device.listener.setSize(5);
                            }
                        }
                    }

                    device.link.streamer.releaseBuffer();
                }

                device.taskQueue.schedule(device.mainTask);
                return;
            }

            case 1: {
                this.owner.stopSampling();
                return;
            }

            default: {
                AccelDevice device = this.owner;
                device.link.sendCommand('\u0005', 0, 0, null);
                device.pendingState = 6;
            }
        }
    }
}
