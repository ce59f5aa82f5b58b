/*
 * Builds fixed-layout byte commands for a scope controller and sends them over its transport.
 * Modes use request 179, limits use 180 and channel parameters use 181. sendChecked is the shared
 * path for register blocks: it switches mode, then passes the block to readEndpoint, and stops at
 * the first failure.
 */
package com.mideto;

import java.util.Arrays;

public class ScopeCommands {
    public static boolean setMode(ScopeController5 controller, int mode) {
        byte[] cmd = new byte[]{15, 3, 3, 3, 0, 0, 0, 0, 0, 0};

        // Bytes 1 and 2 both take the mode's value, because fill's end index 3 is exclusive. Modes
        // 1 to 5 map to 10, 9, 1, 2 and 8, and any other mode, 0 included, maps to 3.
        switch (mode) {
            case 1:
                Arrays.fill(cmd, 1, 3, (byte) 10);
                break;
            case 2:
                Arrays.fill(cmd, 1, 3, (byte) 9);
                break;
            case 3:
                Arrays.fill(cmd, 1, 3, (byte) 1);
                break;
            case 4:
                Arrays.fill(cmd, 1, 3, (byte) 2);
                break;
            case 5:
                Arrays.fill(cmd, 1, 3, (byte) 8);
                break;
            default:
                Arrays.fill(cmd, 1, 3, (byte) 3);
                break;
        }

        return controller.transport.controlWriteData(64, cmd, 179, 0);
    }


    public static int writeLimits(ScopeController5 controller, int minX, int maxX, int minY) {
        byte[] config = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Each value is stored high byte first, with 32 ORed into the high byte. minX 300 gives 33
        // and 44. Values up to 8191 keep their high bits clear of that flag.
        config[0] = (byte) (32 | minX >> 8);
        config[1] = (byte) minX;
        config[2] = (byte) (32 | maxX >> 8);
        config[3] = (byte) maxX;
        config[4] = (byte) (32 | minY >> 8);
        config[5] = (byte) minY;
        return !controller.transport.controlWriteData(64, config, 180, 0) ? -1 : 0;
    }


    public static void configureChannel(ScopeController5 controller, ChannelRange band, int flag4, int flag8, int attenuation) {
        byte attenuationMask = (byte) band.weight;
        // weight is capped at 8 before the shift. Weight 3 with flag8 0 gives 4|48 = 52, and
        // weight 12 gives 4|128 = 132.
        byte attenuationFlag = (byte) (4 | (band.weight > 8 ? 8 : attenuationMask) << 4 | flag8);
        byte coupling = (byte) (flag4 | (attenuation << 3 | (band.weight == 0 ? flag4 : 0) << 2));
        // For weight 3 this is ~1 = -2, stored as bytes 0xFE and then 0xFF. Weight 0 leaves both
        // bytes zero.
        int secondByte = band.weight > 0 ? ~(band.weight - 2) : 0;
        byte[] reg2 = new byte[]{1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        reg2[2] = (byte) attenuationFlag;
        reg2[3] = (byte) coupling;
        reg2[4] = (byte) secondByte;
        reg2[5] = (byte) (secondByte >> 8);
        reg2[6] = -1;
        reg2[7] = -21;
        reg2[10] = 7;

        sendChecked(controller, reg2, false);
    }


    public static int configureChannels(ScopeController5 controller, ChannelRange bandA, ChannelRange bandB, boolean invertA, boolean invertB) {
        // Weights from 0 to 3 keep the fields from overlapping: bandA 1 with bandB 2 gives 8|48|1
        // = 57.
        byte channelByte = (byte) (bandB.weight << 2 | 48 | bandA.weight);
        byte[] setup = new byte[]{7, 15, channelByte, 0, 0, 0, 0, 0};

        sendChecked(controller, setup, false);

        byte[] params = new byte[]{1, 4, 8, 2, 32, 64, 16, 1, 6, 0, 0, 0, 0, 0, 0, 0, 0};
        // Each condition inverts one mask. Step 1 flips only params[1], to ~4, and step 2 or more
        // also flips params[2].
        if (bandA.step > 0)  params[1] = (byte) ~params[1];
        if (bandA.step > 1)  params[2] = (byte) ~params[2];
        if (invertA)      params[3] = (byte) ~params[3];
        if (bandB.step > 0)  params[4] = (byte) ~params[4];
        if (bandB.step > 1)  params[5] = (byte) ~params[5];
        if (invertB)      params[6] = (byte) ~params[6];

        // The return value reflects only this write, not the earlier sendChecked.
        return !controller.transport.controlWriteData(64, params, 181, 0) ? -1 : 0;
    }


    public static boolean sendChecked(ScopeController5 controller, byte[] buf, boolean setold) {
        return (!setold || setMode(controller, 3)) && setMode(controller, 0) && controller.transport.readEndpoint(buf, 0) >= 0;
    }
}
