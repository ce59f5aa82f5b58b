/*
 * Creates one ChannelBinding per analog channel, slots 0 to 3 from ChannelManager, each tied to
 * the same host; setMode is left empty.
 */
package com.mideto;

public class EdgeAutoTrigger extends DeviceSetup {
    public final ChannelBinding[] edgeChannels = new ChannelBinding[4];

    public EdgeAutoTrigger(AutoHost host) {
        super(host);
        for (int i = 0; i < this.edgeChannels.length; i++) {
            // Indices 0 to 3 all pass getAnalogChannel's analog check.
            this.edgeChannels[i] = new ChannelBinding(host, ChannelManager.getAnalogChannel(i));
        }
    }

    @Override
    public final void setMode(int i) {
    }

    @Override
    public final boolean isReady() {
        throw new UnsupportedOperationException("Method not decompiled: com.micsig.tbook.scope.Auto.EdgeAutoAtion.onAtion(com.micsig.tbook.scope.fpga.FPGA_Status):boolean");
    }
}
