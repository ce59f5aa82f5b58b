/*
 * Routes chart events by kind. Kinds 0 and 1 refresh a scale label on an automotive or scope
 * fragment when event 8 arrives; any other kind lays out a TopMenuController's button grid on
 * events 0 and 1. The target is cast on every event, so kind must match its class.
 */
package com.mideto;

import android.graphics.RectF;

import com.mideto.hscope.AutomotiveFragment;
import com.mideto.hscope.ScopeFragment;

public final class ScopeViewUpdater implements ScopeUpdateCallback {
    public final Object target;

    public final int kind;

    public ScopeViewUpdater(Object view, int i) {
        kind = i;

        target = view;
    }

    @Override
    public final void onEvent(ChartView chartView, int eventType) {
        switch (kind) {
            case 0: {
                AutomotiveFragment myObject = (AutomotiveFragment) target;
                // Only event 8 acts: the grid's minScale is formatted by NumberFormat2 and given a
                // "/div" suffix.
                if (eventType == 8)
                    myObject.binding.cursorSpinner.setText(NumberFormat2.formatWithUnit(myObject.binding.mainGraphView.grid.minScale, 1).concat("/div"));
                break;
            }
            case 1: {
                ScopeFragment myObject = (ScopeFragment) target;
                // Same as kind 0 on the scope graph, but without the suffix.
                if (eventType == 8)
                    myObject.binding.spinnerScroller.setText(NumberFormat2.formatWithUnit(myObject.binding.scopeGraphView.grid.minScale, 1));
                break;
            }
            default: {
                TopMenuController menuView = (TopMenuController) target;
                if ((eventType == 0) || (eventType == 1)) {

                    final int bSize = Config.getSetting(30);
                    final int bGap = Config.getSetting(31);
                    final int betweenCells = Config.getSetting(32);

                    // The button grid ends one cell gap left of the plot's right edge, but is
                    // clamped so that one button plus one gap still fits before the right edge.
                    int startX = (int) (menuView.view.rightPad - betweenCells);

                    int gotLongerValue;
                    int delta = bSize + bGap;
                    // For example, bSize 40 and bGap 10 give delta 50. With getRight() at 480, a
                    // startX of 495 is pulled back to 430.
                    if (startX > menuView.view.getRight() - delta) {
                        gotLongerValue = menuView.view.getRight() - delta;
                        startX = gotLongerValue;
                    }

                    menuView.scaleFactor = bSize + betweenCells;

                    // addButton anchors the grid, with its right edge at startX and its top one
                    // cell gap below topPad. In the example it spans x 390 to 430.
                    RectF bRect = new RectF(startX - bSize, menuView.view.topPad + betweenCells,
                            startX, menuView.view.topPad + bSize + betweenCells);

                    menuView.addButton.setBounds(bRect);

                    // Later buttons move a fresh copy of addButton.bounds by a pitch of bSize +
                    // bGap per step, leaving the rectangle given to addButton unmoved.
                    bRect = new RectF(menuView.addButton.bounds);

                    // The steps zigzag down and left. hCursor, vCursor, flag, label, order,
                    // version and cursor360 fill rows 1 to 3 in the anchor column and up to two
                    // columns left of it.
                    bRect.offset(0, bGap + bSize);
                    menuView.hCursorButton.setBounds(bRect);

                    bRect.offset(-bGap - bSize, 0);
                    menuView.vCursorButton.setBounds(bRect);

                    bRect.offset(0, bGap + bSize);
                    menuView.flagButton.setBounds(bRect);

                    bRect.offset(bGap + bSize, 0);
                    menuView.labelButton.setBounds(bRect);

                    bRect.offset(0, bGap + bSize);
                    menuView.orderButton.setBounds(bRect);

                    bRect.offset(-bGap - bSize, 0);
                    menuView.versionButton.setBounds(bRect);

                    bRect.offset(-bGap - bSize, 0);
                    menuView.cursor360Button.setBounds(bRect);

                    // The second column restarts from addButton and runs straight down from one
                    // cell to its right.
                    bRect = new RectF(menuView.addButton.bounds);

                    // This column lies one pitch right of the anchor, with its right edge at
                    // startX + 50 in the example, within getRight().
                    bRect.offset(bGap + bSize, 0);
                    menuView.viewButton.setBounds(bRect);

                    bRect.offset(0, bGap + bSize);
                    menuView.resizeButton.setBounds(bRect);

                    bRect.offset(0, bGap + bSize);
                    menuView.align1Button.setBounds(bRect);

                    bRect.offset(0, bGap + bSize);
                    menuView.align2Button.setBounds(bRect);

                    bRect.offset(0, bGap + bSize);
                    menuView.align3Button.setBounds(bRect);


                    // One pitch left of viewButton is addButton's top-left corner.
                    menuView.touchPoint.set(menuView.viewButton.bounds.left -
                            bGap - bSize, menuView.viewButton.bounds.top);

                }
                break;
            }
        }
    }


}
