package com.mideto;

public final class DeviceActionRunnable implements Runnable {

    public final ChannelController2 target;
    public final int value;
    public final int action;

    public DeviceActionRunnable(ChannelController2 obj, int eventType, int id) {
        action = id;
        target = obj;
        value = eventType;
    }

    @Override
    public final void run() {
        // The action code picks which controller method runs; 4 applies the range, any code other
        // than 0, 1, 2 or 4 falls through to setCouplingMode.
        switch (action) {
        case 0:
            ChannelController2.setTriggerMode(target, value);
            return;
        case 1:
            ChannelController2.setVoltageRange(target, value);
            return;
        case 2:
            ChannelController2.setTimeOffset(target, value);
            return;
        case 4:
            ChannelController2.applyRangeSetting(target, value);
            return;
        }
        ChannelController2.setCouplingMode(target, value);
    }
}
