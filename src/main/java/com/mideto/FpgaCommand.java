/*
 * Accumulates two OR-ed mask words with a call count, and drives the shared FPGA controller. One
 * path clears its cached coefficient and gain values and resends blocks. The other reads a status
 * block and then, depending on its bits, fetches gain and channel registers or a frequency pair
 * into a ChannelSet.
 */
package com.mideto;

import java.util.ArrayList;

public class FpgaCommand {
    public final int[] masks;
    public int count;
    /**
     * Taken even when no device is connected, so the methods below run against whatever state the
     * controller holds.
     */
    public final FpgaController fpga;

    public FpgaCommand() {
        masks = new int[2];
        masks[0] = 0;
        masks[1] = 0;
        count = 0;
        // get the FPGA controller, even if disconnected
        fpga = FpgaController.getInstance();
    }

    /**
     * Bits only accumulate. For example, addMask(1,4) then addMask(2,4) leaves masks {3,4} and
     * count 2, so count tallies calls, not distinct bits.
     */
    public final void addMask(int mask0, int mask1) {
        masks[0] |= mask0;
        masks[1] |= mask1;
        count++;
    }

    public final void resetFpga() {
        // invalidate the cached state
        int[] cachedChannels = FpgaController._lastCoefs;
        cachedChannels[0] = -1;
        cachedChannels[1] = -1;
        cachedChannels[2] = -1;
        cachedChannels[3] = -1;
        FpgaController.activeWaveTable = null;
        FpgaController._lastGainCode = -1;
        FpgaController._lastGainLow = -1;
        FpgaController._lastGainHigh = -1;
        FpgaController._lastGainMode = -1;
        ((ChannelGridDevice) FpgaController.getBlock(241)).resetChannels();
        fpga.sendBlockAt(0);
        ((ChannelGridDevice) FpgaController.getBlock(241)).resetChannels();
        fpga.sendBlockAt(2);
        fpga.sendBlockAt(3);
        throw new UnsupportedOperationException("Method not decompiled: com.micsig.tbook.scope.fpga.FPGACommand.gntR_samp_place():void");
    }

    public final void readRegisters(ChannelSet channels) {
        Mask3 bs = new Mask3();
        bs.setReadMode(true);
        // The Mask3 block in read mode is sent first. The first word of its response decides which
        // further reads happen.
        fpga.sendBlockPair(bs, bs.register);

        boolean getDCGain;
        bs.value = bs.register.getFirstWord();
        if ((bs.value & 8) != 0) {
            getDCGain = true;
        } else {
            getDCGain = false;
        }

        // Bit 3 (value 8) fetches gain blocks 212–213, then channel registers 214–217, marking
        // each of the four channel flags enabled.
        if (getDCGain) {
            ArrayList<CopyingBuffer> dcGainGrid = new ArrayList<>();
            PairedRegister[] channelValues = new PairedRegister[4];

            for (int i = 0; i < 2; i++) {
                CopyingBuffer block = new CopyingBuffer(212 + i);
                dcGainGrid.add(block);
                fpga.sendBlockPair(block, block.register);
                dcGainGrid.get(i).value = dcGainGrid.get(i).register.getFirstWord();
            }


            for (int i = 0; i < 4; i++) {
                PairedRegister channelVal = new PairedRegister(214 + i);
                channelValues[i] = channelVal;
                fpga.sendBlockPair(channelVal, channelVal.register);
                channels.flags[i].enabled = true;
                // two channels share one gain grid block
                int gain = dcGainGrid.get(i / 2).value;
                channelValues[i].register.getFirstWord();
            }

        }

        // Bit 8 (0x100) is tested on its own, so one call can run both reads. It fills
        // channels.pair values 0 and 1 from blocks 224 and 225.
        if ((bs.value & 0x100) != 0) {
            ChannelSet.ChannelPair measuredFrequency = channels.pair;
            ArrayList<DualRingBuffer> readStatus = new ArrayList<>();

            for (int i = 0; i < 2; i++) {
                DualRingBuffer block = new DualRingBuffer(224 + i);
                readStatus.add(block);
                fpga.sendBlockPair(block, block.register);
                measuredFrequency.active = true;
                int temp = readStatus.get(i).register.getFirstWord();

                measuredFrequency.values[i] = temp;
            }
        }

    }
}
