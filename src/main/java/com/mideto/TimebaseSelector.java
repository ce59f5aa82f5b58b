/*
 * Chooses a timebase index into TIMEBASES_MS that fits the device's memory and stores it under the
 * "aru" preference, showing a restart toast whenever a new value is stored.
 */
package com.mideto;

import com.mideto.hscope.App;
import com.mideto.hscope.R;

public class TimebaseSelector {

    public static final int[] TIMEBASES_MS = {125, 250, 500, 750, 1000, 1250, 1500, 1750, 2000};

    public static int findTimebase(int input_index) {
        int timeb_index;
        if (input_index < 0) {
            timeb_index = 0;
        } else {
            timeb_index = input_index;
        }
        if (timeb_index == PrefsStore.getInt2("aru", 0)) {
            return timeb_index;
        }
        int totalRamMb = (int) DeviceInfo.getTotalMemoryMb();
        // An entry fails when it exceeds 40 percent of total RAM in MB. With 2000 MB the limit is
        // 800, so index 6 (1500) steps down through 5 and 4 to 3 (750). Each recursive call first
        // checks the stored value, and index 0 is never stepped down. Inputs above 8 throw
        // ArrayIndexOutOfBoundsException.
        if (TIMEBASES_MS[timeb_index] > (float) totalRamMb * 0.4f && timeb_index > 0) {
            return findTimebase(timeb_index - 1);
        }
        PrefsStore.putInt2(timeb_index, "aru");
        App.showToastResource(R.string.restart_app);
        return timeb_index;
    }
}
