/*
 * On each reset, rebuilds field 0 through setBitField calls from live state. It reads the
 * controller's channel count and mode flags, the shared flag store, each analog channel's mode and
 * the display settings. It then writes a channel-count code, a width and start value for each
 * counted channel, and an active bit for each slot it visits.
 */
package com.mideto;

public class CameraSettingsBuilder extends BaseDevice {
    public CameraSettingsBuilder() {
        super(0, 4);
    }

    @Override
    public final void onReset() {
        DeviceController controller = DeviceController.instance;
        int activeChannels = controller.countEnabledChannels(null);
        GlobalHolder.registry.getClass();
        setBitField(0, 2, 1, (FlagStore.instance.flags & 1) != 0 ? 1 : 0);
        int flag = controller.hasLowSpeedMode() ? 1 : 0;
        int start = 3;
        setBitField(0, 3, 1, flag);
        controller.hasLowSpeedModeOnly();
        setBitField(0, 4, 1, 0);
        setBitField(0, 5, 1, 0);

        int total = 0;
        int enabledPerSlot;

        // Fields that depend on the number of enabled channels
        if (activeChannels == 1) {
            setBitField(0, 10, 3, 2);
            start = 15;
            enabledPerSlot = 4;
        } else if (activeChannels == 2) {
            setBitField(0, 10, 3, 0);
            enabledPerSlot = 2;
        } else {
            // Any count other than 1 or 2, zero included, is treated as four channels one unit
            // wide, so every slot passes the test in the loop below.
            setBitField(0, 10, 3, 4);
            enabledPerSlot = 1;
            activeChannels = 4;
            start = 1;
        }

        setBitField(0, 27, 4, 0);

        int totalTime = 0;
        // Example with channels 1 and 3 active: enabledPerSlot is 2, so channel 1 gets offsets 6
        // and 21 and channel 3 gets 8 and 23 (start 3 if mode is 0), after which the count reaches
        // 0 and the loop stops.
        for (int i = 0; i < 4; i++) {
            if (enabledPerSlot == 1 || controller.isChannelActive(i)) {
                ScopeController4 analog = ChannelManager.getAnalogChannel(i);
                setBitField(0, total + 6, enabledPerSlot, 0);
                setBitField(0, total + 21, enabledPerSlot, analog.mode == 0 ? start : 0);

                total += enabledPerSlot;
                if (i == 0) {
                    // This line runs only on the first slot, where totalTime is still 0, so the
                    // field at 25 always receives 0.
                    setBitField(0, 25, 2, totalTime);
                }
                totalTime += enabledPerSlot;
                activeChannels--;
            }
            // The bit is set only when the protocol is ready. While the display runs, the live
            // channel enable state decides it; otherwise the slot must be an analog index whose
            // stored default is enabled.
            boolean showActive = DeviceProtocol.getInstance().isReady() && (
                    controller.displaySettings.running
                            ? DeviceController.isChannelEnabled(i)
                            : (ChannelManager.isAnalogIndex(i)
                            && SharedDefaults.DEFAULTS.channelEnabled[i])
            );
            if (showActive) {
                setBitField(0, i + 27, 1, 1);
            }
            // The break comes after the active-bit check, so slots past the last counted channel
            // get no active bit.
            if (activeChannels <= 0) break;
        }

        setBitField(0, 16, 2, DisplaySettings2.getInstance().mode);
        setBitField(0, 18, 1, 0);
        setBitField(0, 19, 1, 1);
    }
}
