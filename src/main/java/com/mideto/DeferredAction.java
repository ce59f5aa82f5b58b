package com.mideto;

import com.mideto.hscope.App;
import com.mideto.hscope.R;

public final class DeferredAction implements Runnable {

    public final NetScopeDevice device;
    public final int index;
    public final int value;
    public final int kind;

    public DeferredAction(NetScopeDevice device, int index, int value, int kind) {
        this.kind = kind;
        this.device = device;
        this.index = index;
        this.value = value;
    }

    @Override
    public void run() {
        if (this.kind == 0) {

            NetScopeDevice device = this.device;
            int ch = device.channels[this.index].channelIndex;

            int packed = value == 0 ? (ch << 8) | 1 : (ch << 8) | 2;

            device.protocolLink.sendCommand('\u0001', packed, 0, null);

            NetScopeDevice.applyChannelGain(device, value, index);

            if (device.getProvider() != null && device.getProvider().owner != null) {
                device.getProvider().owner.refresh();
            }
        } else {

            if (this.index != 2) {
                device.protocolLink.sendCommand((char) 10, value, index + 1, null);
                if (index == 1 && value == 3) {
                    device.firmwareInfo.setFlag(0, 1);
                    device.protocolLink.sendCommand((char) 10, device.firmwareInfo.flags, 3, null);
                }
            } else {
                device.firmwareInfo.setFlag(0, value);
                device.protocolLink.sendCommand((char) 10, device.firmwareInfo.flags, 3, null);
            }
            device.protocolLink.readState(new CallbackAdapter2(device, 23));

            if (index != 3) {
                App.showToastResource(R.string.reconnect_device);
            }
        }
    }
}
