/*
 * Base record for a numbered channel. The constructor names it "L" plus its number, picks its
 * color from one of two palettes chosen by Config's whiteBackground setting, and marks it ready.
 */
package com.mideto;

import android.graphics.Color;

public class ChannelInfo {

    public volatile boolean ready;
    public volatile int number;
    public volatile String label;
    public volatile int color;

    public ChannelInfo(int num) {
        number = num;
        label = "L" + number;

        int rho;
        if (Config.getInstance().whiteBackground) {
            // Channels 0, 1 and 2 each get their own color, and channels 3 to 7 share a fourth.
            // Both palettes group the numbers the same way.
            switch (number) {
                case 0:
                    rho = Color.parseColor("#0495b3");
                    break;
                case 1:
                    rho = Color.parseColor("#00994f");
                    break;
                case 2:
                    rho = Color.parseColor("#996b15");
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    rho = Color.parseColor("#994000");
                    break;
                // Any other number, including a negative one, falls back to Color.BLUE.
                default:
                    rho = Color.BLUE;
                    break;
            }
        } else {
            switch (number) {
                case 0:
                    rho = Color.parseColor("#05d6ff");
                    break;
                case 1:
                    rho = Color.parseColor("#00ed7a");
                    break;
                case 2:
                    rho = Color.parseColor("#ffb424");
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    rho = Color.parseColor("#e76100");
                    break;
                default:
                    rho = Color.BLUE;
                    break;
            }
        }
        color = rho;
        // ready is set last, after label and color. AdcChannel clears it again after this returns.
        ready = true;
    }
}
