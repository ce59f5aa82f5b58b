/*
 * Returns tracking state and a CameraController to a default setup. resetDevice clears the counts,
 * active and pending entries for every channel and writes default channel, status and mode values.
 * It then writes a second set of values over several of the same fields and finally queues a
 * request with addRequest. The device field must hold a CameraController before resetDevice runs.
 */
package com.mideto;

final public class ConfigResetter {
    public int[] counts;
    public boolean[] active;
    public boolean[] pending;

    public Object device = null;


    /**
     * Precondition: device is a CameraController with at least four channels, and counts, active
     * and pending each have at least as many entries as its channels array; otherwise the cast or
     * an index throws.
     */
    public void resetDevice() {
        int csize = ((CameraController) device).channels.length;
        for (int i = 0; i < csize; i++) {
            active[i] = false;
            pending[i] = false;
            counts[i] = 0;
        }
        CameraController c =  (CameraController) device;
        c.channels[0].value = 0x80;
        c.channels[1].value = 0x80;
        c.channels[2].value = 0x80;
        c.channels[3].value = 0x80;
        for (int i = 0; i < c.channels.length; i++) {
            c.channels[i].enabled=true;
            c.channels[i].range=6;
            c.channels[i].offset=0;
        }
        c.status.lastCode = 0;
        c.status.errors = 50;
        c.status.retries = 0x80;
        c.status.timeouts = 0;
        c.status.total=0;
        c.active=true;
        c.sampleCount=4096;
        c.setMode(0xF);
        if (1 != c.sensorMode) {
            c.sensorMode=1;
        }
        c.flagEnabled=false;
        c.channel.enabled=false;
        ((CameraController)device).flagEnabled=true;
        // This pass runs after the defaults above, so its values are the ones left on return:
        // every channel ends with range 11 and value 0x7f, the mode ends at 0x14, retries at 0x7f
        // and flagEnabled at true.
        for (int i = 0; i < ((CameraController)device).channels.length; i++) {
            ((CameraController)device).channels[i].range=11;
            ((CameraController)device).channels[i].value=0x7f;
        }
        ((CameraController)device).setMode(0x14);
        ((CameraController)device).status.retries = 0x7f;

        ((CameraController)device).addRequest();
    }
}
