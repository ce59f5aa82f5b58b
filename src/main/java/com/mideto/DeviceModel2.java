/*
 * Describes one USB model. deviceId and id hold the same value, as do name and model. make and
 * brand are the only mutable fields and start empty.
 */
package com.mideto;

/** One supported USB model: id, maker code, name, stored key text, VID:PID and flags. */
public class DeviceModel2 {
    public final int deviceId, id, maker, vendor, product;
    public final String name, model, key;
    public String make = "", brand = "";
    public final boolean flag, hasGain;

    public DeviceModel2(int deviceId, int maker, String name, String key, boolean flag, int vendor, int product, boolean hasGain) {
        this.deviceId = this.id = deviceId;
        this.maker = maker;
        this.name = this.model = name;
        this.key = key;
        this.flag = flag;
        this.vendor = vendor;
        this.product = product;
        this.hasGain = hasGain;
    }
}
