/*
 * Steps a FilePreviewDialog through its index. Action 0 reapplies the current index, 1 moves back
 * one and any other action moves forward one, each through setValue with no bounds check here.
 */
package com.mideto;

import android.view.View;

public final class StepClickListener implements View.OnClickListener {
    public final int action;

    public final FilePreviewDialog owner;

    public StepClickListener(FilePreviewDialog owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.owner.setValue(this.owner.index);
                return;
            case 1:
                FilePreviewDialog decStepper = this.owner;
                decStepper.setValue(decStepper.index - 1);
                return;
            default:
                FilePreviewDialog incStepper = this.owner;
                incStepper.setValue(incStepper.index + 1);
                return;
        }
    }
}
