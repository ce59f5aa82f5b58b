/*
 * On a selection it saves the position, turns dual-channel mode on only for position 1, reapplies
 * the model's current scale after the flag changes, and asks the handler's owner to redraw.
 */
package com.mideto;

import com.mideto.hscope.ui.materialspinner.MaterialSpinner;

/** XY preset spinner: stores the choice under "xyp" and switches the XY model between plain and dual-channel mode. */
public final class DispatchListener implements SpinnerSelectionListener {
    public final ChartAxes model;
    public final int kind;
    public final RangeChangeHandler handler;

    public DispatchListener(ChartAxes model, int kind, RangeChangeHandler handler) {
        this.model = model;
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public final void onItemSelected(MaterialSpinner spinner, int position, long id, Object item) {
        FeatureFlags2.putInt2(position, "xyp");
        model.dualChannel = position == 1;
        model.applyScale(model.scale);
        handler.owner.requestRedraw();
    }
}
