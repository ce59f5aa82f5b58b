/*
 * Touch handler for the voltmeter view that toggles the logger panel through the fragment's
 * channel controller when the left edge is pressed.
 */
package com.mideto;

import android.view.MotionEvent;
import android.view.View;

public final class ChannelTouchListener implements View.OnTouchListener {

    public final VoltmeterFragment owner;

    public ChannelTouchListener(VoltmeterFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == (MotionEvent.ACTION_DOWN)) {
            int dragX = (int) event.getX();
            int dragY = (int) event.getY();
            // Only a press less than 50 px from the left edge counts: above y 110 it raises the
            // logger panel and clears loggerShown, and lower down it calls showLoggerPanel.
            if (dragX < 50) {
                VoltmeterFragment.ChannelController controller = this.owner.channelController;
                if (dragY < (110)) {
                    controller.fragment.binding.loggerPanel.bringToFront();
                    controller.loggerShown = false;
                } else {
                    controller.showLoggerPanel();
                }
            }
        }
        return true;
    }
}
