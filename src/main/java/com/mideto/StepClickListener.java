package com.mideto;

import android.view.View;

public final class StepClickListener implements View.OnClickListener {
    public final int action;

    public final NumberStepper owner;

    public StepClickListener(NumberStepper owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                NumberStepper.handleClick(this.owner);
                return;
            case 1:
                NumberStepper decStepper = this.owner;
                decStepper.setValue(decStepper.value - 1);
                return;
            default:
                NumberStepper incStepper = this.owner;
                incStepper.setValue(incStepper.value + 1);
                return;
        }
    }
}
