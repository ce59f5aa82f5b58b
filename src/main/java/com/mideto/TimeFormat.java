/*
 * Formats a signed count of seconds as a clock string, with a leading minus for negative values.
 */
package com.mideto;

public class TimeFormat {

    /**
     * Hours are not capped: 3725 gives 01:02:05 and 360000 gives 100:00:00, since %02d only sets a
     * minimum width.
     */
    public static String formatHms(long totalSec) {
        if(totalSec == 0) {
            return "00:00:00";
        } else if(totalSec < 0) {
            totalSec = -totalSec;
            return String.format("-%02d:%02d:%02d",
                    totalSec / 3600,
                    (totalSec % 3600) / 60,
                    totalSec % 60);
        } else {
            return String.format("%02d:%02d:%02d",
                    totalSec / 3600,
                    (totalSec % 3600) / 60,
                    totalSec % 60);
        }
    }

    /**
     * Hours are dropped rather than folded into minutes, so 3725 gives 02:05, the same as 125.
     */
    public static String formatMs(long totalSec) {
        if(totalSec == 0) {
            return "00:00";
        } else if(totalSec < 0) {
            totalSec = -totalSec;
            return String.format("-%02d:%02d",
                    (totalSec % 3600) / 60,
                    totalSec % 60);
        } else {
            return String.format("%02d:%02d",
                    (totalSec % 3600) / 60,
                    totalSec % 60);
        }
    }

    /**
     * Uses the same fields as formatHms with spaces around each colon, so -65 gives -00 : 01 : 05.
     */
    public static String formatHmsSpaced(long totalSec) {
        if(totalSec == 0) {
            return "00 : 00 : 00";
        } else if(totalSec < 0) {
            totalSec = -totalSec;
            return String.format("-%02d : %02d : %02d",
                    totalSec / 3600,
                    (totalSec % 3600) / 60,
                    totalSec % 60);
        } else {
            return String.format("%02d : %02d : %02d",
                    totalSec / 3600,
                    (totalSec % 3600) / 60,
                    totalSec % 60);
        }
    }
}
