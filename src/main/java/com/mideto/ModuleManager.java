/*
 * Holds the latest sample region and scale and forwards each region to the decoders in the five
 * DigitalChannels slots. It also installs a decoder into a channel by protocol number.
 * attachModule checks the purchase flag and, for protocols above 2, a feature gate. It then builds
 * the decoder with the current scale, recounts the slots, can replay the stored region into the
 * new decoder, and notifies the listener. A replay has data only if updateBuffer has stored a
 * region first.
 */
package com.mideto;

import com.mideto.hscope.App;
import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;

import java.nio.ByteBuffer;

/**
 * Dispatches sample frames to (up to five) installed decoders and manages
 * attach-time state.
 */
public class ModuleManager {
    public volatile Task2 listener;
    public volatile int activeCount = 0;
    public volatile double scale;
    public volatile int lastIndex;
    public volatile int firstIndex;
    public volatile ByteBuffer buffer;
    public volatile DigitalChannels moduleSlots; 

    public ModuleManager(DigitalChannels digitalLogic, Task2 listener) {
        this.listener = listener;
        this.moduleSlots = digitalLogic;
    }

    public final FrameRenderer getModule(int channelIndex) {
        return this.moduleSlots.activeChannels[channelIndex].adcSettings;
    }

    /**
     * The region is stored before forwarding, so a decoder attached later can be replayed with it.
     * Empty (null) slots are skipped.
     */
    public final void updateBuffer(int firstIndex, int lastIndex, ByteBuffer buffer) {
        this.buffer = buffer;
        this.firstIndex = firstIndex;
        this.lastIndex = lastIndex;
        for (int i = 0; i < 5; ++i) {
            if (this.moduleSlots.activeChannels[i].adcSettings != null) {
                this.moduleSlots.activeChannels[i].adcSettings.renderRegion(firstIndex, lastIndex,
                    buffer);
            }
        }

    }

    /**
     * Returns false and leaves the channel untouched when the module is not purchased or the gate
     * refuses. Protocol 0, or any number above 5, leaves module null; that clears the channel's
     * decoder and still returns true.
     */
    public final boolean attachModule(AdcChannel channel, int protocol,
        boolean replay) {
        FrameRenderer module = null;

        if (!MainActivity.getInstance().flagThree) {
            App.showToastResource(R.string.need_purchase_digital_module);
            return false;
        }

        // Protocols above 2 are locked features
        if (protocol > 2 && !FeatureGate2.checkFeature(1690387200L, true)) {
            return false;
        }

        switch (protocol) {
            case 1:
                UartDecoder uartDecoder = new UartDecoder(channel.number);
                uartDecoder.setScale(this.scale);
                module = uartDecoder;
                break;
            case 2:
                // The CAN decoder is the only one given the region's first index when it is
                // created.
                CanDecoder canDecoder = new CanDecoder(channel.number, this.firstIndex);
                canDecoder.setScale(this.scale);
                module = canDecoder;
                break;
            case 3:
                DataModule dataModule = new DataModule(channel.number);
                // DataModule takes the scale through its dotsPerSecond field instead of setScale.
                dataModule.dotsPerSecond = this.scale;
                module = dataModule;
                break;
            case 4:
                UartDecoder2 uartDecoder2 = new UartDecoder2(channel.number);
                uartDecoder2.setScale(this.scale);
                module = uartDecoder2;
                break;
            case 5:
                LinDecoder linDecoder = new LinDecoder(channel.number);
                linDecoder.setScale(this.scale);
                module = linDecoder;
                break;
            default:
                break;
        }
        channel.adcSettings = module;

        // Count installed modules
        this.activeCount = 0;
        // The count is rebuilt from zero over all five slots, so removals and replacements are
        // reflected.
        for (int i = 0; i < 5; ++i) {
            if (moduleSlots.activeChannels[i].adcSettings != null) {
                ++this.activeCount;
            }
        }

        if (replay && module != null) {
            // Feed the current buffer to the new module
            module.renderRegion(this.firstIndex, this.lastIndex, this.buffer);
        }
        // The listener runs after every successful attach or removal.
        if (this.listener != null) {
            this.listener.execute();
        }

        return true;
    }
}
