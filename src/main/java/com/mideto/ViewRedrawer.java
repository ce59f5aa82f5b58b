/*
 * Turns ValueListener size callbacks into redraw requests for a ScopeView.
 */
package com.mideto;

public final class ViewRedrawer implements ValueListener {

    public final int mode;
    public final ScopeView view;

    public ViewRedrawer(ScopeView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    /**
     * Every branch, including default, calls postInvalidate, so neither mode nor size changes the
     * outcome. postInvalidate queues the redraw on the UI thread, so this method may be called
     * from any thread.
     */
    @Override
    public final void setSize(int size) {
        switch (mode) {
            case 0: this.view.postInvalidate(); break;
            case 1: this.view.postInvalidate(); break;
            case 2: this.view.postInvalidate(); break;
            case 3: this.view.postInvalidate(); break;
            case 4: this.view.postInvalidate(); break;
            case 5: this.view.postInvalidate(); break;
            case 6: this.view.postInvalidate(); break;
            case 7: this.view.postInvalidate(); break;
            case 8: this.view.postInvalidate(); break;
            case 9: this.view.postInvalidate(); break;
            default: this.view.postInvalidate(); break;
        }
    }
}
