/*
 * Runs one of four screen actions picked by kind, on behalf of a MainScreenListener. Kind 0 calls
 * its action handler, and kind 1 resets the rate spinner. Kind 2 and any other value both show a
 * dialog titled with the signal name, but pass different listener kinds.
 */
package com.mideto;

import com.mideto.hscope.MainActivity;
import com.mideto.hscope.MainScreenListener;

public final class ScopeAction implements Task2
{
    public final int kind;

    public final MainScreenListener owner;

    public ScopeAction(final MainScreenListener msl, final int kind)
    {
        this.kind = kind;
        this.owner = msl;
    }

    @Override
    public final void execute()
    {
        switch(this.kind) {
            case 0:
                owner.actionHandler.handle();
                break;
            case 1:
                // Reset declined: the rate spinner goes back to the current timebase.
                owner.views.spinnerAverage.setSelectedIndex(owner.state.getTriggerPosition());
                break;
            case 2:
                // Kind 2 hands the dialog a listener of kind 3.
                ActionRunner.show(MainActivity.getInstance(), owner.controller.header.getSignalName(),
                        new ScopeActionListener(owner, 3), null);
                break;
            default:
                // Any kind above 2 hands the dialog a listener of kind 2.
                ActionRunner.show(MainActivity.getInstance(), owner.controller.header.getSignalName(),
                        new ScopeActionListener(owner, 2), null);
                break;
        }
    }
}
