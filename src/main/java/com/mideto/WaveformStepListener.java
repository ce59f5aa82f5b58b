/*
 * Click handler bound to a WaveformPreviewDialog and a CloudWaveform. It passes the dialog's
 * current index minus or plus one to showWaveform without a bounds check, so -1 or one past the
 * end reaches showWaveform as is.
 */
package com.mideto;

import android.view.View;

import com.mideto.hscope.Network.API.Models.CloudWaveform;

// Steps to the previous (direction 0) or next waveform
public final class WaveformStepListener
        implements View.OnClickListener
{
    /**
     * Only 0 steps back; every other value steps forward.
     */
    public final int direction;
    public final WaveformPreviewDialog owner;
    public final CloudWaveform waveform;
    public WaveformStepListener(WaveformPreviewDialog owner, CloudWaveform waveform, int i) {
        this.direction = i;
        this.owner = owner;
        this.waveform = waveform;
    }

    @Override
    public final void onClick(View view) {
        switch (this.direction) {
            case 0:
                int previousIndex = owner.index - 1;
                owner.showWaveform(waveform, previousIndex);
                break;
            default:
                int nextIndex = owner.index + 1;
                owner.showWaveform(waveform, nextIndex);
        }

    }
}
