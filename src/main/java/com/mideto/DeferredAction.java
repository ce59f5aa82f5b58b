package com.mideto;

import com.mideto.hscope.App;
import com.mideto.hscope.R;

public final class DeferredAction implements Runnable {

    public final MultiChannelDevice device;
    public final int index;
    public final int value;
    public final int kind;

    public DeferredAction(MultiChannelDevice device, int index, int value, int kind) {
        this.kind = kind;
        this.device = device;
        this.index = index;
        this.value = value;
    }

    @Override
    public void run() {
        if (this.kind == 0) {

            MultiChannelDevice device = this.device;
            int ch = device.channels[this.index].number;

            int packed = value == 0 ? (ch << 8) | 1 : (ch << 8) | 2;

            device.protocolLink.sendCommand('\u0001', packed, 0, null);

            MultiChannelDevice.updateChannel(device, value, index);

            if (device.panel.isOpen()) {
                device.renderer.refresh(device.config);
            }
        } else {

            if (this.index != 2) {
                device.protocolLink.sendCommand((char) 10, value, index + 1, null);
                if (index == 1 && value == 3) {
                    device.firmwareInfo.set(0, 1);
                    device.protocolLink.sendCommand((char) 10, device.firmwareInfo.value, 3, null);
                }
            } else {
                device.firmwareInfo.set(0, value);
                device.protocolLink.sendCommand((char) 10, device.firmwareInfo.value, 3, null);
            }
            device.protocolLink.requestInfo(new CallbackAdapter2(device, 23));

            if (index != 3) {
                App.showToastResource(R.string.reconnect_device);
            }
        }
    }
}
