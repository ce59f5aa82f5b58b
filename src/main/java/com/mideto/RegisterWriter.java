/*
 * Turns control settings into register writes through a CommandSender. applyControl chooses the
 * command or commands for each setting and reads values from a calibration table by channel and
 * channel value. setCoupling packs one channel's flags into a byte. Every write goes through
 * writeRegister with the same EmptyHolder. The constructor uses only the transport; the other two
 * arguments are not kept.
 */
package com.mideto;

public class RegisterWriter extends AbstractDataSource
{
    public final CommandSender writer;
    public static final int[] channelOrder = {2, 0, 1};
    public final EmptyHolder state;

    public RegisterWriter(final Tag usbManager, final ModeTable sm, Transport module)
    {
        this.state = new EmptyHolder();
        this.writer = new CommandSender(module);
    }

    public final void applyControl(final ControlSetting setting, final int bit, final ChannelState[] channels, final Table3D calibrationTable)
    {
        int code;
        switch(setting) {
            case ONOFF:
                code = 0;
                // Bit 0 is channel 0 and bit 1 is channel 1, so both active gives 3 and only
                // channel 1 gives 2.
                if (channels[0].isActive()) code += 1;
                if (channels[1].isActive()) code += 2;
                writeRegister(CommandTable.commandB, code);
                break;
            case VB:
                setCoupling(bit, channels);
                // Layer 0 of the calibration table supplies the S command value, and layer 2
                // supplies the T value for the same channel and value.
                code = (int) calibrationTable.cells[0][bit][channels[bit].value];
                writeRegister(CommandTable.commandS[bit], code);
                try { // Wait 200 ms before writing the second value.
                    Thread.sleep(200);
                }
                catch (InterruptedException e) {
                    // On interrupt the trace is printed, and the second value is still written.
                    e.printStackTrace();
                }
                code = (int) calibrationTable.cells[2][bit][channels[bit].value];
                writeRegister(CommandTable.commandT[bit], code);
                break;
            case POS0:
                // POS0 rewrites only the layer 2 value, without the coupling byte or the pause.
                code = (int) calibrationTable.cells[2][bit][channels[bit].value];
                writeRegister(CommandTable.commandT[bit], code);
                break;
            case COUPLING:
                setCoupling(bit, channels);
                break;
        }
    }


    public final void setCoupling(int bit, ChannelState[] channels)
    {
        CommandSpec index = CommandTable.commandO[bit];
        StateFlags channel = channels[bit];
        int[] stateTable = ModeTable.orderTable;
        final FlagBitSet value = new FlagBitSet(8);

        // Assemble the control byte bit by bit
        value.clear();
        // As set here, bit 7 holds the active flag, bits 5–6 hold an entry of orderTable chosen by
        // channel.active, bit 1 is set only when value is above 5, and the remaining bits are
        // zero.
        value.set1(channel.isActive(), 7);
        value.setN(channel.active? stateTable[1] : stateTable[0], 5, 6);
        value.set1(0, 4);
        value.setN(0, 2, 3);
        if (channel.value > 5)
            value.set1(1, 1);
        else
            value.set1(0, 1);
        value.set1(0, 0);

        writeRegister(index, (byte) value.getValue());
    }

    public final void writeRegister(final CommandSpec command, int value)
    {
        this.writer.write(command.addrA, command.addrB, value, this.state);
    }
}
