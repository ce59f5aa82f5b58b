package com.mideto;

public final class ChannelUpdateTask implements Runnable {

    public final int action;
    public final DeviceInfo2 device;
    public final int position;

    public ChannelUpdateTask(DeviceInfo2 deviceInfo, int i, int action) {
        this.action = action;
        this.device = deviceInfo;
        this.position = i;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                DeviceInfo2 info = device;
                int channelSelection = position;
                boolean wasScopeEnabled = info.listener.isStopping();
                if (wasScopeEnabled) {
                    info.pauseAcquisition();
                }
                if (channelSelection < 0) {
                    channelSelection = 0;
                }
                if (channelSelection >= info.getRanges().length) {
                    channelSelection = info.getRanges().length - 1;
                }

                int value = info.getRanges()[channelSelection].weight;

                info.setMode(3);
                info.transport.sendCommand('\u0002', value, 0, new ServerResponseHandler(channelSelection, info, 2));

                info.setMode(3);

                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (wasScopeEnabled) {
                    info.stopAcquisition();
                }
                return;
            }
            default: {
                DeviceInfo2 info = device;
                info.transport.sendCommand((char) 0x1C, position, 0, null);
                return;
            }
        }
    }
}
