// Stand-in for part of the WIT BLE sensor SDK (com.dortatra.witsdk), which cannot be had; written from its callers.
package com.dortatra.witsdk.modular.sensor.modular.processor.interfaces;

import com.dortatra.witsdk.modular.sensor.device.DeviceModel;

/** Device-specific work done when a device opens and closes. */
public interface IDataProcessor {
    void onOpen(DeviceModel model);

    void onClose();
}
