/*
 * Routes touch events for several custom dialogs and keypad views through one listener, chosen by
 * mode. Modes 0 to 5 let a dialog's view be dragged by the finger, keeping the grab offset in
 * fields of the target. Mode 6 to 8, and any other value, select a keypad: the view is divided
 * into a grid of cells, and a press on a cell becomes a digit, edit or confirm action. The target
 * passed in must be the type that mode casts to, and the returned flag tells Android whether the
 * event was consumed.
 */
package com.mideto;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.mideto.hscope.ui.KeyboardNoEngCapView;
import com.mideto.hscope.ui.KeyboardNoExtView;
import com.mideto.hscope.ui.KeyboardNoView;
import com.mideto.hscope.ui.KeyboardT9View;

public final class TouchModeListener implements View.OnTouchListener {
    public final int mode;
    public final KeyEvent.Callback target;

    public TouchModeListener(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;

    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {

        // Any mode above 8, not only 9, falls to the T9 keypad.
        switch(this.mode) {
            case 0: return dragDspSettings(this.target, view, event);
            case 1: return dragLeakDetector(this.target, view, event);
            case 2: return dragDecoderInfo(this.target, view, event);
            case 3: return dragReportSettings(this.target, view, event);
            case 4: return dragActionRunner(this.target, view, event);
            case 5: return dragUserInfo(this.target, view, event);
            case 6: return touchCapKeyboard(this.target, view, event);
            case 7: return touchNumberExtKeyboard(this.target, view, event);
            case 8: return touchNumberKeyboard(this.target, view, event);
            default: return touchT9Keyboard(this.target, view, event);
        }
    }


    /**
     * Drag pattern shared by modes 0 to 5. On ACTION_DOWN it stores the gap between the view's
     * position and the raw finger position. On ACTION_MOVE it moves the view to finger plus gap
     * with a zero-length animation, so the view follows at once. A view at x 100 grabbed at rawX
     * 130 keeps a gap of -30, so a finger at 180 puts it at 150.
     */
    private boolean dragDspSettings(KeyEvent.Callback keyEventCallback, View view, MotionEvent motionEvent) {

        DspSettingsDialog dialog = (DspSettingsDialog) keyEventCallback;

        int i = DspSettingsDialog.DEFAULT_MODE;

        boolean status = true;

        // Returning true on ACTION_DOWN keeps the move events coming; every other action,
        // including ACTION_UP, returns false.
        switch (motionEvent.getAction()) {
            case 0:
                // The horizontal gap goes into startY and the vertical into startX; the move step
                // reads them the same way, so the pairing holds.
                dialog.startY = view.getX() - motionEvent.getRawX();
                dialog.startX = view.getY() - motionEvent.getRawY();
                break;

            case 2:
                view.animate().x(motionEvent.getRawX() + dialog.startY).y(motionEvent.getRawY() + dialog.startX).setDuration(0).start();
                break;

            default:
                status = false;
            }

            return status;

    }


    /**
     * Same drag as mode 0, with the gaps held in the leak detector dialog's minValue and maxValue.
     */
    private boolean dragLeakDetector(KeyEvent.Callback keyEventCallback, View view, MotionEvent motionEvent) {

        LeakDetectorDialog dialog = (LeakDetectorDialog) keyEventCallback;

        int[] iArr = LeakDetectorDialog.frequencies;
        boolean status = true;

        switch (motionEvent.getAction()) {
            case 0:
                dialog.minValue = view.getX() - motionEvent.getRawX();
                dialog.maxValue = view.getY() - motionEvent.getRawY();
                break;

            case 2:
                view.animate().x(motionEvent.getRawX() + dialog.minValue).y(motionEvent.getRawY() + dialog.maxValue).setDuration(0).start();
                break;

            default:
                status = false;
        }

        return status;

    }


    /**
     * Same drag, with the gaps kept in the decoder dialog's scaleX and scaleY.
     */
    private boolean dragDecoderInfo(KeyEvent.Callback keyEventCallback, View view, MotionEvent motionEvent) {

        DecoderInfoDialog dialog = (DecoderInfoDialog) keyEventCallback;

        int i = DecoderInfoDialog.LAYOUT_FLAG;
        boolean status = true;

        switch (motionEvent.getAction()) {
            case 0:
                dialog.scaleX = view.getX() - motionEvent.getRawX();
                dialog.scaleY = view.getY() - motionEvent.getRawY();
                break;

            case 2:
                view.animate().x(motionEvent.getRawX() + dialog.scaleX).y(motionEvent.getRawY() + dialog.scaleY).setDuration(0).start();
                break;

            default:
                status = false;
            }

            return status;

    }


    /**
     * Besides dragging, ACTION_UP saves the view's final y, cut to int, under pdtiy, so lifting
     * the finger also returns true.
     */
    private boolean dragReportSettings(KeyEvent.Callback keyEventCallback, View view, MotionEvent motionEvent) {

        ReportSettingsDialog dialog = (ReportSettingsDialog) keyEventCallback;

        int i = ReportSettingsDialog.MODE;
        boolean status = true;

        switch (motionEvent.getAction()) {
            case 0:
                dialog.paddingX = view.getX() - motionEvent.getRawX();
                dialog.paddingY = view.getY() - motionEvent.getRawY();
                break;

            case 1:
                PrefsStore.putInt2((int) view.getY(), "pdtiy");
                break;

            case 2:
                view.animate().x(motionEvent.getRawX() + dialog.paddingX).y(motionEvent.getRawY() + dialog.paddingY).setDuration(0).start();
                break;

            default:
                status = false;
        }

        return status;
    }


    /**
     * Same as the report settings drag, and writes the same pdtiy key on ACTION_UP, so both views
     * share one stored y.
     */
    private boolean dragActionRunner(KeyEvent.Callback keyEventCallback, View view, MotionEvent motionEvent) {

        ActionRunner runner = (ActionRunner) keyEventCallback;

        int i = ActionRunner.FLAG;
        boolean status = true;

        switch (motionEvent.getAction()) {
            case 0:
                runner.posX = view.getX() - motionEvent.getRawX();
                runner.posY = view.getY() - motionEvent.getRawY();
                break;

            case 1:
                PrefsStore.putInt2( (int) view.getY(), "pdtiy");
                break;

            case 2:
                view.animate().x(motionEvent.getRawX() + runner.posX).y(motionEvent.getRawY() + runner.posY).setDuration(0).start();
                break;

            default:
                status = false;
        }

        return status;
    }


    /**
     * Plain drag for the user info dialog, with the gaps in posX and posY.
     */
    private boolean dragUserInfo(KeyEvent.Callback keyEventCallback, View view, MotionEvent motionEvent) {

        UserInfoDialog dialog = (UserInfoDialog) keyEventCallback;

        int i = UserInfoDialog.defaultValue;
        boolean status = true;

        switch (motionEvent.getAction()) {
            case 0:
                dialog.posX = view.getX() - motionEvent.getRawX();
                dialog.posY = view.getY() - motionEvent.getRawY();
                break;

            case 2:
                view.animate().x(motionEvent.getRawX() + dialog.posX).y(motionEvent.getRawY() + dialog.posY).setDuration(0).start();
                break;

            default:
                status = false;
        }

        return status;
    }



    /**
     * Capacity keypad of 6 columns by 3 rows of equal cells. Top row: cell 0 toggles the suffix
     * between L and cc, cell 5 deletes, and cells 1 to 4 do nothing. Middle row: cells 0 to 4 type
     * 1 to 5, and cell 5 adds a point. Lower row: cells 0 to 3 type 6 to 9, cell 4 types 0, and
     * cell 5 confirms.
     */
    private boolean touchCapKeyboard(KeyEvent.Callback keyEventCallback, View v, MotionEvent event) {

        KeyboardNoEngCapView keyboardView = (KeyboardNoEngCapView) keyEventCallback;

        boolean status = true;

        // Only ACTION_DOWN acts; other actions return true, so the rest of the gesture stays with
        // this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();

            // Cell size uses integer division: width 600 gives 100-pixel cells, so x 250 falls in
            // column 2.
            int col = (int) (x / (keyboardView.getWidth() / 6)); // Number grid has 6 columns
            int row = (int) (y / (keyboardView.getHeight() / 3)); // 3 rows

            if (row == 0) {
                // Top row: unit toggle and ⌫
                if (col == 0) {
                    // Switch the unit suffix
                    if (keyboardView.suffix.equals("L")) {
                        keyboardView.suffix = "cc";
                    } else {
                        keyboardView.suffix = "L";
                    }

                    keyboardView.invalidate();
                } else if (col == 5) {
                    // Backspace
                    if (keyboardView.input.isEmpty()) {
                        // Deleting from empty input returns false, leaving the press unconsumed.
                        status = false;
                    } else {
                        String input = keyboardView.input;
                        // Drops the last character, so 12.5 becomes 12.
                        keyboardView.input = input.substring(0, input.length() - 1);
                        keyboardView.postInvalidate();
                    }
                }

            } else if (row == 1) {
                // Middle row: digits and decimal point
                if (col == 5) {
                    // Decimal point, only once and not right after a minus sign
                    if (!keyboardView.input.isEmpty() && !keyboardView.input.contains(".")) {
                        String input = keyboardView.input;
                        if (input.charAt(input.length() - 1) != '-') {
                            // For example, 3 becomes 3.; a redraw is requested even when nothing
                            // was added.
                            keyboardView.input = Helpers.appendTexts(new StringBuilder(), keyboardView.input, ".");
                        }
                    }
                    keyboardView.postInvalidate();
                } else {
                    // Column 0 types 1 through column 4 typing 5; appendDigit's result becomes the
                    // return value.
                    status = keyboardView.appendDigit(col+1);
                }

            } else if (col == 5) {
                // "✔" confirm
                if (keyboardView.input != null && keyboardView.listener != null) {
                    // Any row past the middle lands here, including row 3 when a press hits the
                    // bottom edge. Empty input confirms with null; otherwise the text is sent with
                    // its suffix, such as 12.5 cc. The dialog is dismissed either way, and with no
                    // listener nothing happens.
                    boolean isEmpty = keyboardView.input.isEmpty();
                    MultiCallback listener = keyboardView.listener;

                    if (isEmpty) {
                        ((CallbackAdapter2) listener.payload).onText(null);
                        ((KeyboardCapDialog) listener.target).dismiss();
                    } else {
                        String input = keyboardView.input + " " + keyboardView.suffix;

                        ((CallbackAdapter2) listener.payload).onText(input);
                        ((KeyboardCapDialog) listener.target).dismiss();
                    }
                }
            } else if (col == 4) {
                status = keyboardView.appendDigit(0);
            } else {
                // Columns 0 to 3 type 6 to 9.
                status = keyboardView.appendDigit(col+6);
            }
        }

        return status;
    }


    /**
     * Signed number keypad on the same 6 by 3 grid as the capacity keypad. Top-left toggles a
     * leading minus instead of a unit suffix, and confirm sends the bare text.
     */
    private boolean touchNumberExtKeyboard(KeyEvent.Callback keyEventCallback, View v, MotionEvent event) {
        KeyboardNoExtView v1 = (KeyboardNoExtView) keyEventCallback;

        boolean status = true;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();

            int col = (int) (x / (v1.getWidth() / 6)); // Number grid has 6 columns
            int row = (int) (y / (v1.getHeight() / 3)); // 3 rows

            if (row == 0) {
                // Top row: ± and ⌫
                if (col == 0) {
                    // "±" sign
                    if (!v1.input.isEmpty() && v1.input.charAt(0) == '-') {
                        // Toggle: -5 becomes 5, 5 becomes -5, and empty input becomes a lone
                        // minus.
                        v1.input = v1.input.substring(1);
                    } else {
                        v1.input = "-" + v1.input;
                    }
                    v1.postInvalidate();

                } else if (col == 5) {
                    // Backspace
                    if (v1.input.isEmpty()) {
                        status = false;
                    } else {
                        String input = v1.input;
                        v1.input = input.substring(0, input.length() - 1);
                        v1.postInvalidate();
                    }
                }

            } else if (row == 1) {
                // Middle row: digits and decimal point
                if (col == 5) {
                    // Decimal point, only once and not right after a minus sign
                    if (!v1.input.isEmpty() && !v1.input.contains(".")) {
                        String input = v1.input;
                        if (input.charAt(input.length() - 1) != '-') {
                            // A lone minus, or text ending in one, takes no point, so -. never
                            // forms.
                            v1.input = Helpers.appendTexts(new StringBuilder(), v1.input, ".");
                        }
                    }
                    v1.postInvalidate();
                } else {
                    status = v1.appendDigit(col + 1);
                }

            } else if (col == 5) {
                // "✔" confirm
                if (v1.input != null && !v1.input.isEmpty()) {
                    // Empty input is ignored here, so confirm never sends an empty string; with a
                    // listener set, the text goes to its StringCallback3 and the KeyboardDialog2
                    // is dismissed.
                    MultiCallback listener = v1.listener;
                    if (listener != null) {
                        ((StringCallback3) listener.payload).onText(v1.input);
                        ((KeyboardDialog2) listener.target).dismiss();
                    }
                }
            } else if (col == 4) {
                status = v1.appendDigit(0);
            } else {
                status = v1.appendDigit(col + 6);
            }
        }

        return status;

    }


    /**
     * Plain number keypad whose top 30 percent shows the typed text and ignores presses; the rest
     * splits into 6 columns by 2 rows. Upper row: cells 0 to 4 type 1 to 5, and cell 5 deletes.
     * Lower row: cells 0 to 3 type 6 to 9, cell 4 types 0, and cell 5 confirms.
     */
    private boolean touchNumberKeyboard(KeyEvent.Callback keyEventCallback, View v, MotionEvent event) {
        KeyboardNoView v1 = (KeyboardNoView) keyEventCallback;

        boolean status = true;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            float x = event.getX();
            float y = event.getY();

            // Adjust for editText height offset
            double offset = v1.getHeight() * 0.3;
            // Presses on the text area return false and do nothing.
            if (y < offset) {
                status = false;

            } else {

                int col = (int) (x / (v1.getWidth() / 6)); // 6 columns
                // Row height is the remaining 70 percent halved: height 400 gives offset 120 and
                // rows of 140, so y 300 maps to (300-120)/140, row 1.
                int row = (int) ((y - offset) / ((int) (v1.getHeight() * 0.7) / 2)); // 2 rows below the text area

                if (row == 0) {
                    // Top row: digits and ⌫
                    if (col == 5) {
                        // Backspace
                        if (v1.input.isEmpty()) {
                            status = false;
                        } else {
                            String input = v1.input;
                            v1.input = input.substring(0, input.length() - 1);
                            v1.postInvalidate();
                        }
                    } else {
                        status = v1.appendDigit(col + 1);
                    }

                } else if (col == 5) {
                    // "✔" confirm
                    if (v1.input != null && !v1.input.isEmpty()) {
                        // Confirm only reaches a listener for non-empty text and, unlike the other
                        // keypads, dismisses nothing here.
                        if (v1.listener != null) {
                            v1.listener.onText(v1.input);
                        }
                    }

                } else if (col == 4) {
                    status = v1.appendDigit(0);

                } else {
                    status = v1.appendDigit(col + 6);
                }
            }
        }

        return status;
    }



    /**
     * T9-style keypad of 3 columns by 4 rows. Rows 0 to 2 type 1 to 9 left to right. Row 3 has 0
     * in the middle and delete on the right, and its left cell does nothing.
     */
    private boolean touchT9Keyboard(KeyEvent.Callback keyEventCallback, View v, MotionEvent event) {

        KeyboardT9View v1 = (KeyboardT9View) keyEventCallback;

        boolean status = true;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();

            int col = (int) (x / (v1. getWidth() / 3));
            // A press on the bottom edge can give row 4, which matches no branch and is ignored.
            int row = (int) (y / (v1.getHeight() / 4));

            if (row == 0) {
                if (col == 0) {
                    // Both branches type col+1, so column 0 gives 1 either way.
                    v1.appendDigit(1);
                } else {
                    v1.appendDigit(col+1);
                }
            } else if (row == 1) {
                v1.appendDigit(col+4);
            } else if (row == 2) {
                v1.appendDigit(col+7);
            } else if (row == 3) {
                // Row 3: 0 and ⌫
                if (col == 1) {
                    v1.appendDigit(0); // '0'
                } else if (col == 2) {
                    // ⌫
                    if (v1.input.isEmpty()) {
                        status = false;
                    } else {
                        // After a delete the shortened code goes straight to the listener: 123
                        // becomes 12 and onCodeEntered receives 12. appendDigit's result is not
                        // used by this keypad.
                        String newInput = v1.input.substring(0, v1.input.length() - 1);
                        v1.input = newInput;
                        LoginEmailCallback listener = v1.listener;
                        if (listener != null) {
                            listener.onCodeEntered(newInput);
                        }
                    }
                }
            }
        }

        return status;
    }

}
