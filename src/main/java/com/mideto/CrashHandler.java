/*
 * Installs itself as the process-wide uncaught-exception handler. On a crash it copies a device
 * summary and the stack trace to the clipboard, closes the main activity's task stack, opens
 * CrashActivity with the trace and exits the process. If any of that throws, the original
 * exception goes to the handler that was installed before.
 */
package com.mideto;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.mideto.hscope.App;
import com.mideto.hscope.CrashActivity;
import com.mideto.hscope.MainActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    public final Context context;
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(@NonNull Context context) {
        this.context = context;
        // Must be read before the next line; reading it afterwards would store this handler and
        // make the fallback call itself.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable e) {
        try {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);

            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Header lines are: version name and code (blank and 0 without App.instance), device
            // name and CPU arch, Android version, memory, and screen size with density. The last
            // line is the lhwm value from FeatureFlags2.
            String timestamp = "V." + (App.instance != null ? App.instance.versionName : "") + " (" + (App.instance != null ? App.instance.versionCode : 0) + ") " + "\n"
                    + DeviceInfo.getDeviceName() + " (" + System.getProperty("os.arch") + ") " + "\n"
                    + DeviceInfo.getAndroidVersion() + "\n"
                    + DeviceInfo.getMemoryInfo2() + "\n"
                    + MathUtils.getScreenWidth() + " x " + MathUtils.getScreenHeight() + " px (1dp=" + MathUtils.screenDensity + "px) " + "\n"
                    + "Osc.: " + FeatureFlags2.getString2("lhwm", "") + "\n\n";

            ClipData clip = ClipData.newPlainText("Stack trace", timestamp + writer.toString());
            clipboard.setPrimaryClip(clip);

            if (MainActivity.instance != null) {
                MainActivity.instance.finishAffinity();
            }

            Intent intent = new Intent(context, CrashActivity.class);
            intent.setFlags(1350615040);
            // The extra carries only the trace; the header goes to the clipboard alone.
            intent.putExtra("error", writer.toString());
            
            context.startActivity(intent);
            System.exit(0);

        } catch (Throwable ex) {
            ex.printStackTrace();            
            defaultHandler.uncaughtException(thread, e);
        }
    }
}
