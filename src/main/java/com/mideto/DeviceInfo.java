/*
 * Holds a shared singleton with a model code and a 128-byte settings buffer. Static helpers build
 * text about the phone: Android release and SDK level, a capitalized device name, and memory
 * figures in MB read through ActivityManager.
 */
package com.mideto;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.mideto.hscope.MainActivity;

public class DeviceInfo {
    /** The connected FPGA scope: model code and its info block (serial as a long at 106); filled when read from the device. */
    public static final DeviceInfo instance = new DeviceInfo();
    public volatile int model;
    /**
     * ByteBuffer.allocate gives 128 zero bytes in big-endian order.
     */
    public volatile java.nio.ByteBuffer settings = java.nio.ByteBuffer.allocate(128);

    public static DeviceInfo getInstance() {
        return instance;
    }

    public final int getModel() {
        return model;
    }

    public static String capitalize(String s) {
        // An empty string returns ""; a string that already starts with an uppercase letter is
        // returned unchanged.
        if (s.length() == 0) return "";
        char first = s.charAt(0);
        return Character.isUpperCase(first) ? s : Character.toUpperCase(first) + s.substring(1);
    }

    public static String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        return "Android " + release + " (SDK " + sdkVersion + ") ";
    }

    // Get memory stats (free / total MB)
    public static String getMemoryInfo2() {
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        // The memory helpers need MainActivity's instance to reach the ActivityManager.
        ActivityManager manager = (ActivityManager) MainActivity.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        manager.getMemoryInfo(memInfo);
        long available = memInfo.availMem;
        long total = memInfo.totalMem;
        // The percentage is the available share of total memory: 1536 of 4096 MB gives 37.5,
        // truncated to 37.
        int usagePercent = (int) ((double) available / total * 100);
        // Byte counts become MB by integer division, which rounds down.
        return available / (1024 * 1024) + " / " + total / (1024 * 1024) + " MB (" + usagePercent + "%)";
    }

    // Get device name
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // The check ignores case. Manufacturer "abc" with model "abc Z1" gives "Abc Z1", while
        // model "Z1" gives "Abc Z1" built from both parts.
        return model.toLowerCase().startsWith(manufacturer.toLowerCase())
                ? capitalize(model)
                : capitalize(manufacturer) + " " + model;
    }

    // Get total device memory in MB
    public static long getTotalMemoryMb(){
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        ActivityManager manager = (ActivityManager) MainActivity.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        manager.getMemoryInfo(memInfo);
        return memInfo.totalMem / (1024 * 1024);
    }

}
