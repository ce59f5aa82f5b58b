/*
 * Pushes FilterBank state into the native layer for one ScopeController3 request and pulls the
 * results back. For channels 0 to 3 and math slot 9, it clears the native trace when the slot is
 * inverted and loads the filter samples when it is enabled. It then reads each active channel's
 * calc back from native and passes it to RateAnalyzer.assessQuality. Finally it sizes the shared
 * DigitalChannels buffer, forwards it when any activeChannels entry has adc set, and refreshes the
 * UI, with notifyIndexChanged marking steps 1 to 5.
 */
package com.mideto;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.R;
import com.mideto.hscope.jnia;

import java.nio.Buffer;

public class FrameProcessor implements Runnable
{
    public volatile ScopeController3 request;
    
    public FrameProcessor(final ScopeController3 request) {
        super();
        this.request = request;
    }
    
    @Override
	public final void run() {
        final FilterBank fm = FilterBank.getInstance();
        // Without a FilterBank instance nothing is sent and the UI is not refreshed.
        if (fm == null) {
            return;
        }
        MainActivity.updateDrawRect(R.string.processing, 0, 4, null);
        fm.setSampleRate(this.request.sampleRateHz);
        // A channel's filter is pushed only when the request channel and its FilterBank slot are
        // both active; slot 9 instead needs ScopeEngine running.
        final boolean enabled0 = this.request.getChannel(0).isActive() && fm.isActive(0);
        final boolean enabled1 = this.request.getChannel(1).isActive() && fm.isActive(1);
        final boolean enabled2 = this.request.getChannel(2).isActive() && fm.isActive(2);
        final boolean enabled3 = this.request.getChannel(3).isActive() && fm.isActive(3);
        final boolean math = ScopeEngine.isRunning() && fm.isActive(9);
        
        MainActivity.notifyIndexChanged(1);
        if (enabled0) {
        	// Clearing comes before loading, so a slot that is both inverted and enabled is
        	// cleared and then given the filter samples.
        	if (fm.inverted[0]) {
                jnia.clearTrace(0);
            }
            if (fm.enabled[0]) {
                jnia.setSamples(0, fm.filters[0].filter);
            }
        }
        MainActivity.notifyIndexChanged(2);
        if (enabled1) {
        	if (fm.inverted[1]) {
                jnia.clearTrace(1);
            }
            if (fm.enabled[1]) {
                jnia.setSamples(1, fm.filters[1].filter);
            }
        }
        MainActivity.notifyIndexChanged(3);
        if (enabled2) {
        	if (fm.inverted[2]) {
                jnia.clearTrace(2);
            }
            if (fm.enabled[2]) {
                jnia.setSamples(2, fm.filters[2].filter);
            }
        }
        MainActivity.notifyIndexChanged(4);
        if (enabled3) {
        	if (fm.inverted[3]) {
                jnia.clearTrace(3);
            }
            if (fm.enabled[3]) {
                jnia.setSamples(3, fm.filters[3].filter);
            }
        }
        
        MainActivity.notifyIndexChanged(5);
        // The engine mode goes to native after the four channels and before slot 9.
        jnia.setMode(ScopeEngine.getInstance().mode);
        if (math) {
            if (fm.inverted[9]) {
                jnia.clearTrace(9);
            }
            if (fm.enabled[9]) {
                jnia.setSamples(9, fm.filters[9].filter);
            }
        }
        
        // Loads run for every active request channel, even when its FilterBank slot is inactive;
        // the native floats, 5000 and the channel's calc go to assessQuality.
        if (this.request.getChannel(0).isActive()) {
            this.request.getChannel(0).calc.loadFromNative(0);
            RateAnalyzer.assessQuality(jnia.readFloatsTimeout(0), 5000, this.request.getChannel(0).calc);
        }
        if (this.request.getChannel(1).isActive()) {
            this.request.getChannel(1).calc.loadFromNative(1);
            RateAnalyzer.assessQuality(jnia.readFloatsTimeout(1), 5000, this.request.getChannel(1).calc);
        }
        if (this.request.getChannel(2).isActive()) {
            this.request.getChannel(2).calc.loadFromNative(2);
            RateAnalyzer.assessQuality(jnia.readFloatsTimeout(2), 5000, this.request.getChannel(2).calc);
        }
        if (this.request.getChannel(3).isActive()) {
            this.request.getChannel(3).calc.loadFromNative(3);
            RateAnalyzer.assessQuality(jnia.readFloatsTimeout(3), 5000, this.request.getChannel(3).calc);
        }
        
        ScopeEngine.getInstance();
        // Slot 9 is loaded whenever the engine runs, regardless of fm.isActive(9).
        if (ScopeEngine.isRunning()) {
            ScopeEngine.getInstance().scope.calc.loadFromNative(9);
        }
        
        final MainActivity instance = MainActivity.getInstance();
        final DigitalChannels buffers = instance.bufferManager;
        final int sampleCount = this.request.sampleCount;
        final int delayCount = this.request.delayCount;
        ((Buffer) buffers.dataBuffer).limit(sampleCount);
        // dataLength matches the buffer limit set just above, and delayCount becomes the position
        // passed on below.
        buffers.dataLength = sampleCount;
        buffers.dataPosition = delayCount;
        boolean sent = false;
        // Each of the five slots with adc set sends its three values to native under 22; the
        // buffer goes out once afterwards, and only if at least one slot did.
        for (int i = 0; i < 5; ++i) {
            if (buffers.activeChannels[i].adc != null) {
                final int width = buffers.activeChannels[i].adc.first;
                final int height = buffers.activeChannels[i].adc.second;
                final int stride = buffers.activeChannels[i].adc.third;
                jnia.getInstance().a_cd(22, width, height, stride, 0.0, 0.0, null);
                sent = true;
            }
        }
        if (sent) {
            buffers.channelIo.updateBuffer(buffers.dataLength, buffers.dataPosition, buffers.dataBuffer);
        }
        
        // Runs on every completed pass, whatever was sent before it.
        MainActivity.getInstance().setSize(1399);
        MainActivity.refreshUi();
    }
}
