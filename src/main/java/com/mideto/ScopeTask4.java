package com.mideto;

import com.mideto.hscope.App;
import com.mideto.hscope.R;

public final class ScopeTask4 implements Runnable {
    public final int mode;
    public final OscilloscopeDevice owner;
    public final int index;
    public final int value;

    public ScopeTask4(OscilloscopeDevice owner, int index, int value, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.index = index;
        this.value = value;
    }

    @Override
    public void run() {
        switch (this.mode) {
            default:
            {
                final OscilloscopeDevice instance1 = this.owner;
                final int sel1 = this.index;
                int value1 = this.value; instance1.applyBand(sel1, value1, true);

                if (instance1.activeCount == 1) {
                    if (instance1.channels[0].isActive()) {
                        instance1.pendingByte = 1;
                    } else {
                        instance1.pendingByte = 2;
                    }
                }
                if (instance1.activeCount == 2) {
                    instance1.pendingByte = 3;
                }

                int mask = 0;
                if (value1 != 2) {
                    mask |= 1;
                }

                instance1.controlLink.sendCommand('\u0007', sel1, mask, null);

                mask = 0;

                if (instance1.getBandValue(19) == 1.0 && value1 == 1){
                    mask |= 256;
                }

                if (sel1 == 0) {
                    mask |= 1 ;
                } else {
                    mask |= 2 ;
                }

                instance1.controlLink.sendCommand('\u0006', mask, 0, null);

                // Pick the range table for the hardware generation
                final DeviceHeader firmware4 = instance1.firmware;
                final boolean active = instance1.listener.isStopping();
                switch (firmware4.hwGen) {
                    case 1:
                        if ((int) instance1.getBandValue(10) == 1) {
                            final ChannelRange[] array5 = {
                                    new ChannelRange(1562.5, 2, 64, 1),
                                    new ChannelRange(3125.0, 2, 32, 1),
                                    new ChannelRange(6250.0, 2, 16, 1),
                                    new ChannelRange(12500.0, 2, 8, 1),
                                    new ChannelRange(25000.0, 2, 4, 1),
                                    new ChannelRange(50000.0, 2, 2, 1),
                                    new ChannelRange(100000.0, 2, 1, 1),
                                    new ChannelRange(140000.0, 3, 1, 1),
                                    new ChannelRange(280000.0, 4, 1, 1),
                                    new ChannelRange(175000.0, 5),
                                    new ChannelRange(350000.0, 6),
                                    new ChannelRange(700000.0, 7),
                                    new ChannelRange(1400000.0, 8),
                                    new ChannelRange(2800000.0, 9),
                                    new ChannelRange(3.8181818E06, 10)
                            };
                            instance1.setRanges(array5, 350000.0, 900000.0);
                        } else {
                            final ChannelRange[] array6 = {
                                    new ChannelRange(781.25, 2, 64, 1),
                                    new ChannelRange(1562.5, 2, 32, 1),
                                    new ChannelRange(3125.0, 2, 16, 1),
                                    new ChannelRange(6250.0, 2, 8, 1),
                                    new ChannelRange(12500.0, 2, 4, 1),
                                    new ChannelRange(25000.0, 2, 2, 1),
                                    new ChannelRange(50000.0, 2, 1, 1),
                                    new ChannelRange(70000.0, 3, 1, 1),
                                    new ChannelRange(140000.0, 4, 1, 1),
                                    new ChannelRange(87500.0, 5),
                                    new ChannelRange(175000.0, 6),
                                    new ChannelRange(350000.0, 7),
                                    new ChannelRange(700000.0, 8),
                                    new ChannelRange(1400000.0, 9),
                                    new ChannelRange(1.9090909E06, 10)
                            };
                            instance1.setRanges(array6, 175000.0, 450000.0);
                        }
                        break;
                    case 2:
                        if ((int) instance1.getBandValue(10) == 1) {
                            final ChannelRange[] array7 = {
                                    new ChannelRange(1562.5, 2, 64, 1),
                                    new ChannelRange(3125.0, 2, 32, 1),
                                    new ChannelRange(6250.0, 2, 16, 1),
                                    new ChannelRange(12500.0, 2, 8, 1),
                                    new ChannelRange(25000.0, 2, 4, 1),
                                    new ChannelRange(50000.0, 2, 2, 1),
                                    new ChannelRange(100000.0, 2, 1, 1),
                                    new ChannelRange(160000.0, 3, 1, 1),
                                    new ChannelRange(320000.0, 4, 1, 1),
                                    new ChannelRange(200000.0, 5),
                                    new ChannelRange(400000.0, 6),
                                    new ChannelRange(800000.0, 7),
                                    new ChannelRange(1600000.0, 8),
                                    new ChannelRange(3200000.0, 9),
                                    new ChannelRange(4.363636364E06, 10)
                            };
                            instance1.setRanges(array7, 350000.0, 900000.0);
                        } else {
                            final ChannelRange[] array8 = {
                                    new ChannelRange(781.25, 2, 64, 1),
                                    new ChannelRange(1562.5, 2, 32, 1),
                                    new ChannelRange(3125.0, 2, 16, 1),
                                    new ChannelRange(6250.0, 2, 8, 1),
                                    new ChannelRange(12500.0, 2, 4, 1),
                                    new ChannelRange(25000.0, 2, 2, 1),
                                    new ChannelRange(50000.0, 2, 1, 1),
                                    new ChannelRange(80000.0, 3, 1, 1),
                                    new ChannelRange(160000.0, 4, 1, 1),
                                    new ChannelRange(100000.0, 5),
                                    new ChannelRange(200000.0, 6),
                                    new ChannelRange(400000.0, 7),
                                    new ChannelRange(800000.0, 8),
                                    new ChannelRange(1600000.0, 9),
                                    new ChannelRange(2.181818182E06, 10 )
                            };
                            instance1.setRanges(array8, 175000.0, 450000.0);
                        }
                        break;
                }

                int range = instance1.rangeIndex;
                if (range >= instance1.getRanges().length) {
                    range = instance1.getRanges().length - 1;
                }
                if (active) {
                    instance1.setRange(range);
                }
                if (instance1.controlLink.isConnected()) {
                    instance1.controlLink.readState(new CallbackAdapter2(instance1, 24));
                }
                return;
            }

            case 1: {
                final OscilloscopeDevice instance2 = this.owner;
                final int sel2 = this.index;
                final int value2 = this.value;

                switch (sel2) {
                    case 1:
                        switch (value2) {
                            case 0: {
                                instance2.controlLink.sendCommand('\n', 0, 2, null);
                                break;
                            }
                            case 1: {
                                instance2.controlLink.sendCommand('\n', 1, 2, null);
                                break;
                            }
                            case 2: {
                                instance2.controlLink.sendCommand('\n', 3, 2, null);
                                break;
                            }
                            case 3: {
                                instance2.controlLink.sendCommand('\n', 4, 2, null);
                                break;
                            }
                        }
                        break;
                    case 3:
                        instance2.firmware.setFlag(2, value2);
                        instance2.controlLink.sendCommand('\n',instance2.firmware.flags, 3, null);
                        break;
                    case 2:
                        instance2.firmware.setFlag(0, value2);
                        instance2.controlLink.sendCommand('\n',instance2.firmware.flags, 3, null);
                        break;
                }

                instance2.controlLink.sendCommand('\n', 0, 512, null);
                instance2.controlLink.readState(new CallbackAdapter2(instance2, 24));

                if (sel2 < 3) {
                    App.showToastResource(R.string.reconnect_device);
                }
                break;
            }

            case 0: {
                OscilloscopeDevice.setChannelRange(owner, index, value);
                break;
            }
        }
    }
}
