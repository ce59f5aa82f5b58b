/*
 * Runs one queued device action: actions 0 and 1 pass value and extra to ScopeDevice's channel or
 * setup handler, and any other action treats value as a setting type and extra as its code. That
 * path sends a '\n' command for the type, then a command with index 0x200, then a control read
 * answered through CallbackAdapter2 with code 25.
 */
package com.mideto;

import com.mideto.hscope.App;
import com.mideto.hscope.R;

public final class ConnectionActionRunnable implements Runnable {

    public final ScopeDevice target;
    public final int value;
    public final int extra;
    public final int action;

    public ConnectionActionRunnable(ScopeDevice obj, int eventType, int info, int id) {
        action = id;
        target = obj;
        value = eventType;
        extra = info;
    }

    @Override
    public final void run() {
        switch (action) {
        case 0:
            ScopeDevice.handleChannel(target, value, extra);
            return;
        case 1:
            ScopeDevice.handleSetup(target, value, extra);
            return;
        }

        ScopeDevice device = target;
        int type = value;
        int code = extra;

        // Types outside 0 to 3 go straight to the closing commands, and type 0 with a code other
        // than 0 or 1 sends nothing here.
        switch (type) {
        case 0:
            if(code == 0) device.transport.sendCommand('\n', 0x01, 0x01, null);
            if(code == 1) device.transport.sendCommand('\n', 0x03, 0x01, null);
            break;
        case 1:
            if (code == 0) {
                device.transport.sendCommand('\n', 0x00, 0x02, null);
            } else if (code == 1) {
                device.transport.sendCommand('\n', 0x00, 0x02, null);
            } else {
                device.transport.sendCommand('\n', 0x03, 0x02, null);
            }
            break;
        case 2:
            // Types 2 and 3 first store the code in one deviceInfo flag, so the command carries
            // the combined flags value.
            device.deviceInfo.setFlag(0, code);
            device.transport.sendCommand('\n', device.deviceInfo.flags, 0x03, null);
            break;
        case 3:
            device.deviceInfo.setFlag(2, code);
            device.transport.sendCommand('\n', device.deviceInfo.flags, 0x03, null);
            break;
        }

        device.transport.sendCommand('\n', 0x00, 0x200, null);
        device.transport.readControl('\0', 0, new CallbackAdapter2(device, 25));

        // Any type below 3 shows the reconnect toast, negative ones included; type 3 does not.
        if (value < 3) App.showToastResource(R.string.reconnect_device);
    }
}
