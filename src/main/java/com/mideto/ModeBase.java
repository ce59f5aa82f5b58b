/*
 * Abstract base for device mode blocks. Subclasses implement apply on a packet, and a static
 * helper inspects DeviceController's channels to pick a revision value.
 */
package com.mideto;

public abstract class ModeBase extends BaseDevice {
    public ModeBase(int action, int modeCommandCode) {
        super(action, modeCommandCode);
    }

    /**
     * Returns 2 only when exactly two channels are enabled and channel 0 is inactive while another
     * is active. For example, channels 1 and 3 active give 2, and channel 0 active gives 0 because
     * the loop breaks before setting anything.
     */
    public static int detectRevision() {
        DeviceController instance = DeviceController.instance;
        int channels = instance.countEnabledChannels(null);
        int result = 0;
        if (channels != 2) {
            return 0;
        }
        for (int i = 0; i < 4; i++) {
            if (instance.isChannelActive(i)) {
                if (i == 0) {
                    break;
                }
                result = 2;
            }
        }
        return result;
    }

    public final int hasSpecialVersion() {
        // Block 71 is the only block that reports 1.
        return this.index == 71 ? 1 : 0;
    }

    public abstract void apply(AbstractPacket abstractPacket);
}
