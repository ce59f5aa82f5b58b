package com.mideto;

import com.mideto.hscope.App;
import com.mideto.hscope.R;
import com.mideto.hscope.ui.ChannelScopeView;

/**
 * Task for a channel view: action 0 (its coupling labels) steps the channel's coupling DC, AC, OFF; any other value
 * applies it to the scope.
 */
public final class ChannelScopeAction
        implements Task2
{
    public final int action;
    public final ChannelScopeView view;
    public final Session presenter;

    public ChannelScopeAction(ChannelScopeView view, Session presenter, int i) {
        this.action = i;
        this.view = view;
        this.presenter = presenter;
    }

    @Override
    public final void execute() {
        switch (this.action) {
            case 0:
                presenter.cycleChannelCoupling(view.channelIndex);
                break;
            default:
                int defaultState = ChannelScopeView.defaultState;
                // Applying needs a live scope; otherwise the user gets a toast and nothing is
                // sent.
                if(!presenter.device.isConnected()) {
                    App.showToastResource(R.string.connect_the_scope);
                    break;
                }

                presenter.device.stepProbeIndex(view.channelIndex);
        }

    }
}
