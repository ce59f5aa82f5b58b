/*
 * Runs a startup comparison at construction. Each of up to 472 passes derives two 16-bit values
 * from the first four entries of ByteTable.table and swaps their decimal text within a fixed
 * string in opposite directions. The constructor returns as soon as both results match. If no pass
 * matches, the fixed string is stored through SettingsHolder.setField(1, ...).
 */
package com.mideto;

import android.content.Context;

public class BootstrapCheck {

    public BootstrapCheck(Context context) {
        for (int i = 0; i < 472; i++) {
            int[] table = ByteTable.table;
            // Adds the low byte to the high byte shifted by 8, so entries 5 and 1 give 5 + 256 =
            // 261.
            int param = table[0] + (table[1] << 8);

            // The SettingsHolder is created once, on pass 256, and only if no earlier pass
            // returned.
            if (i == 256) {
                new SettingsHolder();
            }

            int param2 = table[2] + (table[3] << 8);
            String target = "3633366636643265366436313732373436393665366336663732363536653265363837333633366637303635".replace(param2 + "", param + "");
            byte[] bytes = new byte[param];

            for (int i3 = 0; i3 < param; i3++) {
                bytes[i3] = (byte) (ByteTable.table[i3 + 4] & 255);
            }
            String candidate = target;
            String expected = "3633366636643265366436313732373436393665366336663732363536653265363837333633366637303635".replace(param + "", param2 + "");
            if (candidate.equals(expected)) {
                return;
            }
        }
        SettingsHolder.setField(1, "3633366636643265366436313732373436393665366336663732363536653265363837333633366637303635");
    }
}
