/*
 * Runs one queued band change, with type choosing the concrete engine the shared target is cast
 * to. Every branch ends in applyBand(..., true), but the argument order differs: the
 * NetScopeDevice and ScopeSampler branches pass (mode, value), and the others pass (value, mode).
 * Types 0, 4 and the default first talk to the hardware. Type 4 and the default apply the band
 * only when that exchange succeeds, and otherwise report code 203 through listener.setSize. Type 0
 * sends its command and then applies the band without checking a result. Types 1, 2, 3 and 5 only
 * apply the band.
 */
package com.mideto;

public final class CommandTask implements Runnable {
    public final int type;
    public final SoundEngine target;
    public final int value;
    public final int mode;

    public CommandTask(SoundEngine target, int value, int mode, int type) {
        this.type = type;
        this.target = target;
        this.value = value;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0: {
                NetScopeDevice scope = (NetScopeDevice) this.target;
                int value = this.value;
                int mode = this.mode;
                int flags = 0;

                // The 256 flag is set only when band 19 reads exactly 1.0 and value is 1. The low
                // bits are then 1 for mode 0 and 2 otherwise, so value 1, mode 1 with band 19 at
                // 1.0 gives 258.
                if (scope.getBandValue(19) == 1.0 && value == 1) {
                    flags = 256;
                }
                flags |= (mode == 0 ? 1 : 2);

                scope.protocolLink.sendCommand((char) 6, flags, 0, null);
                scope.applyBand(mode, value, true);

                // The poll task is rescheduled only while the listener reports it is stopping.
                if (scope.listener.isStopping()) {
                    scope.taskQueue.schedule(scope.pollTask);
                }
                return;
            }

            case 1: {
                HsAccelDevice2 engine = (HsAccelDevice2) this.target;
                int value = this.value;
                engine.applyBand(value, this.mode, true);
                int selectedMode = engine.settings.modes[value];
                return;
            }

            case 2: {
                AccelDevice engine = (AccelDevice) this.target;
                int value = this.value;
                engine.applyBand(value, this.mode, true);
                int selectedMode = engine.settings.modes[value];
                return;
            }

            case 3: {
                AudioEncoder frameProcessor = (AudioEncoder) this.target;
                frameProcessor.applyBand(this.value, this.mode, true);
                return;
            }

            case 4: {
                ScopeController2 scope = (ScopeController2) this.target;
                int value = this.value;
                int mode = this.mode;

                // Value 0 picks "0201" and any other value "0202". Mode 2 picks "10" and any other
                // mode "01". For example, value 1 with mode 2 gives "0202100000000000", which is
                // 16 hex digits, or 8 bytes.
                String address = value == 0 ? "0201" : "0202";
                String commandType = mode != 2 ? "01" : "10";
                String command = address + commandType + "0000000000";

                byte[] commandBytes = ByteUtils.hexToBytes(command);
                // This count is overwritten by the register write below, so only that later write
                // decides success.
                DeviceReader.lastCount = scope.listener.transport.readEndpoint(commandBytes, 0);

                UsbScopeDevice transport = scope.listener.transport;
                // There are four register strings, chosen by value 0 against any other value and
                // by mode 1 against any other mode.
                if (value == 0) {
                    if (mode == 1) {
                        DeviceReader.lastCount = DeviceReader.readRegister(transport, "0201190100000000");
                    } else {
                        DeviceReader.lastCount = DeviceReader.readRegister(transport, "0201190000000000");
                    }
                } else {
                    if (mode == 1) {
                        DeviceReader.lastCount = DeviceReader.readRegister(transport, "0202190100000000");
                    } else {
                        DeviceReader.lastCount = DeviceReader.readRegister(transport, "0202190000000000");
                    }
                }

                if (DeviceReader.lastCount > 0) {
                    scope.applyBand(value, mode, true);
                } else {
                    scope.listener.setSize(203);
                }
                return;
            }

            // This is the only branch that needs no cast and works on any SoundEngine.
            case 5: {
                SoundEngine scope = this.target;
                scope.applyBand(this.value, this.mode, true);
                return;
            }

            default: {
                ScopeSampler scope = (ScopeSampler) this.target;
                int value = this.value;
                int mode = this.mode;

                // Only value 1 sends 1, and every other value sends 0.
                int cmdValue = value == 1 ? 1 : 0;
                if (scope.listener.sendCommand(229, cmdValue)) {
                    scope.applyBand(mode, value, true);
                    if (scope.listener.isStopping()) {
                        scope.restartPending = true;
                    }
                } else {
                    scope.listener.setSize(203);
                }
            }
        }
    }
}
