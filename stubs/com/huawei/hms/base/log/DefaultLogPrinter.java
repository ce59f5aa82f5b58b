// Stand-in for Huawei HMS base logging (com.huawei.hms.base.log), not served by any registry.
package com.huawei.hms.base.log;

import android.content.Context;
import android.util.Log;

/** Prints to logcat under the name given to init. */
public class DefaultLogPrinter implements LogPrinter {
    private String name = "HMS";

    @Override
    public void init(Context context, String name) {
        if (name != null) this.name = name;
    }

    @Override
    public void println(String text, int level, String tag, String message) {
        Log.println(level, name, text);
    }
}
