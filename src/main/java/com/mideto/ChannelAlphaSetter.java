/*
 * Shows or hides a channel indicator by setting one child view's alpha to 1 or 0, depending on
 * whether the FilterBank reports a channel active. kind picks the cast for target, so a target of
 * the wrong type for its kind throws ClassCastException.
 */
package com.mideto;

import com.mideto.hscope.AutomotiveFragment;
import com.mideto.hscope.ui.AutomotiveMathChannelView;
import com.mideto.hscope.ui.ChannelScopeView;
import com.mideto.hscope.ui.MathChannelView;

public final class ChannelAlphaSetter {
    public final Object target;
    public final int kind; // 0=AutomotiveFragment, 1=AutomotiveMathChannelView, 2=ChannelScopeView, other=MathChannelView

    public ChannelAlphaSetter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public final void updateAlpha(FilterBank channels) {
        switch (kind) {
            case 0:
                // The fragment sets the alpha itself, and channels is not read on this path.
                AutomotiveFragment fragment = (AutomotiveFragment) target;
                fragment.updateChannelAlpha();
                break;
            case 1:
                AutomotiveMathChannelView mainView = (AutomotiveMathChannelView) target;
                // Both math views follow channel 9, while the scope view follows its own
                // channelIndex. The child index differs by layout: 1, 4 or 3.
                if (channels.isActive(9)) {
                    mainView.getChildAt(1).setAlpha(1.0f);
                } else {
                    mainView.getChildAt(1).setAlpha(0.0f);
                }
                break;
            case 2:
                ChannelScopeView chartView = (ChannelScopeView) target;
                if (channels.isActive(chartView.channelIndex))
                    chartView.getChildAt(4).setAlpha(1.0f);
                else
                    chartView.getChildAt(4).setAlpha(0.0f);
                break;
            default:
                MathChannelView mathChartView = (MathChannelView) target;
                if (channels.isActive(9)) {
                    mathChartView.getChildAt(3).setAlpha(1.0f);
                } else {
                    mathChartView.getChildAt(3).setAlpha(0.0f);
                }
                break;
        }
    }
}
