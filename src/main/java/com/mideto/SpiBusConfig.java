/*
 * ModeBase subclass whose constructor passes the given value, together with a fixed 20, on to
 * ModeBase.
 */
package com.mideto;

public class SpiBusConfig extends ModeBase {
    public SpiBusConfig(int i) {
        super(i, 20);
    }

    @Override
    public final void apply(AbstractPacket abstractPacket) {
        throw new UnsupportedOperationException("Method not decompiled: com.micsig.tbook.scope.fpga.FPGAReg_BUS_SPI.configBus(com.micsig.tbook.scope.Bus.IBus):void");
    }
}
