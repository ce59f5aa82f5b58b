// Stand-in for part of the WIT BLE sensor SDK (com.wit.witsdk), which cannot be had; written from its callers.
package com.wit.witsdk.modular.sensor.modular.processor.interfaces;

import com.wit.witsdk.modular.sensor.device.DeviceModel;

/** Device-specific work done when a device opens and closes. */
public interface IDataProcessor {
    void onOpen(DeviceModel model);

    void onClose();
}
