// Stand-in for Huawei HMS base logging (com.huawei.hms.base.log), not served by any registry.
package com.huawei.hms.base.log;

import android.util.Log;

/** One log line: header (time, level, tags, thread) and body (message and throwable). */
public class LogEntry {
    private final String tag;
    private final int level;
    private final String subTag;
    private final long time = System.currentTimeMillis();
    private final String thread = Thread.currentThread().getName();
    private String message;
    private Throwable throwable;

    public LogEntry(int depth, String tag, int level, String subTag) {
        this.tag = tag;
        this.level = level;
        this.subTag = subTag;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public String getHeader() {
        return "[" + time + " " + level + " " + tag + "/" + subTag + " " + thread + "] ";
    }

    public String getBody() {
        return throwable == null ? String.valueOf(message) : message + " : " + Log.getStackTraceString(throwable);
    }
}
