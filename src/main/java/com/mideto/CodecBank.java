/*
 * Builds a bank of seven mode objects, each created with the same selector that is passed to
 * BaseDevice along with 0.
 */
package com.mideto;

public class CodecBank extends BaseDevice
{
    /**
     * Slot order is fixed by the constructor: index 0 holds the TimebaseWriter and index 6 holds
     * the ChannelPainter.
     */
    public final ModeBase[] codecs = new ModeBase[7];

    public CodecBank(int codecSelector) {
        super(codecSelector, 0);
        codecs[0] = new TimebaseWriter(codecSelector);
        codecs[1] = new ClockRegisterWriter(codecSelector);
        codecs[2] = new FrequencyCommand(codecSelector);
        codecs[3] = new SpiBusConfig(codecSelector);
        codecs[4] = new SettingsPacket(codecSelector);
        codecs[5] = new CodecVariant5(codecSelector);
        codecs[6] = new ChannelPainter(codecSelector);
    }
}
