/*
 * Ignores both the code and kind and always requests a redraw; postInvalidate can be called from
 * any thread.
 */
package com.mideto;

/** Redraws a chart when one of its timed buttons shows, hides or times out. */
public final class ChartActionListener implements ValueListener {
    public final ScopeView view;
    public final int kind;

    public ChartActionListener(ScopeView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void setSize(int code) {
        view.postInvalidate();
    }
}
