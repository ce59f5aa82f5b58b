// Stand-in for part of the WIT BLE sensor SDK (com.wit.witsdk), which cannot be had; written from its callers.
package com.wit.witsdk.modular.sensor.modular.resolver.roles;

import com.wit.witsdk.modular.sensor.device.DeviceModel;
import com.wit.witsdk.modular.sensor.modular.resolver.interfaces.IProtocolResolver;
import com.wit.witsdk.utils.StringUtils;

import java.util.Arrays;

/**
 * Decodes the sensor's 20-byte frames: 0x55 0x61 carries acceleration (g), angular rate (deg/s)
 * and angle (deg) as keys "61_0".."61_8"; 0x55 0x71 answers a register read with four registers
 * from the one in bytes 2-3, stored under their hex numbers ("2E", "64" ...). Words are signed
 * little-endian.
 */
public class BWT901BLE5_0ProtocolResolver implements IProtocolResolver {
    private static final int FRAME = 20;
    private static final double[] SCALES = {16, 16, 16, 2000, 2000, 2000, 180, 180, 180};
    private byte[] buffer = new byte[0];

    @Override
    public void sendData(byte[] data, DeviceModel model) {
        if (model.coreConnect != null) model.coreConnect.sendData(data);
    }

    @Override
    public synchronized void passiveReceiveData(byte[] data, DeviceModel model) {
        if (data == null) return;
        byte[] buf = Arrays.copyOf(buffer, buffer.length + data.length);
        System.arraycopy(data, 0, buf, buffer.length, data.length);
        int pos = 0;
        while (buf.length - pos >= FRAME) {
            if (buf[pos] != 0x55 || (buf[pos + 1] != 0x61 && buf[pos + 1] != 0x71)) {
                pos++;
                continue;
            }
            if (buf[pos + 1] == 0x61) {
                // The listened key 61_0 is written last, so observers see a whole record.
                for (int i = 8; i >= 0; i--) {
                    model.setDeviceData("61_" + i, String.valueOf(word(buf, pos + 2 + 2 * i) / 32768.0 * SCALES[i]));
                }
            } else {
                int reg = (buf[pos + 2] & 0xFF) | (buf[pos + 3] & 0xFF) << 8;
                for (int i = 0; i < 4; i++) {
                    String key = StringUtils.padLeft(2, Integer.toHexString(reg + i).toUpperCase());
                    model.setDeviceData(key, String.valueOf(word(buf, pos + 4 + 2 * i)));
                }
            }
            pos += FRAME;
        }
        buffer = Arrays.copyOfRange(buf, pos, buf.length);
    }

    private static short word(byte[] b, int off) {
        return (short) ((b[off] & 0xFF) | b[off + 1] << 8);
    }
}
