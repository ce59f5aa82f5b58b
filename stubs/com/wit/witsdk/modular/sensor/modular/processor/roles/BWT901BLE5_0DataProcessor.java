// Stand-in for part of the WIT BLE sensor SDK (com.wit.witsdk), which cannot be had; written from its callers.
package com.wit.witsdk.modular.sensor.modular.processor.roles;

import com.wit.witsdk.modular.sensor.device.DeviceModel;
import com.wit.witsdk.modular.sensor.modular.connector.enums.ConnectStatus;
import com.wit.witsdk.modular.sensor.modular.processor.interfaces.IDataProcessor;

/**
 * While the device is open, reads the battery (register 0x64) and version (0x2E) registers every
 * few seconds; the replies are decoded by the protocol resolver.
 */
public class BWT901BLE5_0DataProcessor implements IDataProcessor {
    private volatile Thread reader;

    @Override
    public void onOpen(final DeviceModel model) {
        onClose();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (reader == Thread.currentThread() && model.coreConnect != null
                        && model.coreConnect.connectStatus == ConnectStatus.Opened) {
                    try {
                        model.protocolResolver.sendData(readCommand(0x64), model);
                        Thread.sleep(200);
                        model.protocolResolver.sendData(readCommand(0x2E), model);
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "WitDataProcessor");
        t.setDaemon(true);
        reader = t;
        t.start();
    }

    @Override
    public void onClose() {
        Thread t = reader;
        reader = null;
        if (t != null) t.interrupt();
    }

    private static byte[] readCommand(int register) {
        return new byte[]{(byte) 0xFF, (byte) 0xAA, 0x27, (byte) register, (byte) (register >> 8)};
    }

    /** Piecewise-linear lookup of x in xs (ascending) to ys, clamped at both ends. */
    public static float interpolate(float x, float[] xs, float[] ys) {
        if (x <= xs[0]) return ys[0];
        for (int i = 1; i < xs.length; i++) {
            if (x <= xs[i]) return ys[i - 1] + (ys[i] - ys[i - 1]) * (x - xs[i - 1]) / (xs[i] - xs[i - 1]);
        }
        return ys[ys.length - 1];
    }
}
