package com.huawei.hms.base.log;

import android.content.Context;
import android.util.Log;

public class Logger2 {

    private String tag;

    /**
     * log level
     */
    private int level = Log.INFO;

    private LogPrinter printer = new DefaultLogPrinter();

    /**
     * get printer
     *
     * @return printer
     */
    public LogPrinter getPrinter() {
        return printer;
    }

    /**
     * set printer
     *
     * @param printer printer
     */
    public void setPrinter(LogPrinter printer) {
        this.printer = printer;
    }

    /**
     * checkIsLoggable.
     *
     * @param level level
     * @return true or false
     */
    public boolean isLoggable(int level) {
        // Uses Android Log priority order, so with level INFO, DEBUG is rejected and WARN passes.
        return level >= this.level;
    }

    /**
     * init log config
     *
     * @param ctx ctx
     */
    public void init(Context ctx, int logLevel, String tag) {
        this.level = logLevel;
        this.tag = tag;
        // The printer is set up with a fixed name while the given tag goes to the entries; a
        // printer swapped in later through setPrinter does not get init unless it is called again.
        printer.init(ctx, "HMSCore");
    }

    /**
     * Logs at info level with the entry header and content on separate lines.
     *
     * @param tag         : tag
     * @param expressions : expressions
     */
    public void logInfo(String tag, String expressions) {
        // Always prints, skipping isLoggable, and puts a newline between header and body.
        try {
            LogEntry entry = createEntry(Log.INFO, tag, expressions, null);
            StringBuilder sb = new StringBuilder();
            sb.append(entry.getHeader());
            sb.append("\n");
            sb.append(entry.getBody());

            String logString = sb.toString();
            printer.println(logString, Log.INFO, tag, expressions);
        } catch (OutOfMemoryError ignored) {
            onOutOfMemory();
        }
    }

    /**
     * @param level       : level
     * @param tag         : tag
     * @param expressions : expressions
     */
    public void log(int level, String tag, String expressions) {
        try {
            if (!isLoggable(level)) {
                return;
            }
            LogEntry entry = createEntry(level, tag, expressions, null);
            StringBuilder sb = new StringBuilder();
            sb.append(entry.getHeader());
            sb.append(entry.getBody());
            String logString = sb.toString();
            printer.println(logString, level, tag, expressions);
        } catch (OutOfMemoryError ignored) {
            onOutOfMemory();
        }
    }

    /**
     * @param level       : level
     * @param tag         : tag
     * @param expressions : expressions
     * @param throwable   : e
     */
    public void logWithThrowable(int level, String tag, String expressions, Throwable throwable) {
        try {
            if (!isLoggable(level)) {
                return;
            }
            LogEntry entry = createEntry(level, tag, expressions, throwable);
            StringBuilder sb = new StringBuilder();
            sb.append(entry.getHeader());
            sb.append(entry.getBody());
            String logString = sb.toString();
            // The printer gets the message with the stack trace appended, while the entry text
            // holds only the header and body.
            String stack = expressions + "\n" + Log.getStackTraceString(throwable);
            printer.println(logString, level, tag, stack);
        } catch (OutOfMemoryError ignored) {
            onOutOfMemory();
        }
    }

    /**
     * createEntry with exception
     */
    private LogEntry createEntry(int level, String tag, String str, Throwable e) {
        // The instance tag set in init and the per-call tag both go into the entry.
        LogEntry entry = new LogEntry(8, this.tag, level, tag);
        entry.setMessage(str);
        entry.setThrowable(e);
        return entry;
    }

    private void onOutOfMemory() {
        //DO NOTHING
    }

}
