// Stand-in for Huawei HMS base logging (com.huawei.hms.base.log), not served by any registry.
package com.huawei.hms.base.log;

import android.content.Context;

public interface LogPrinter {
    void init(Context context, String name);

    void println(String text, int level, String tag, String message);
}
