/*
 * Wraps a native library behind static helpers that fetch a lazily created singleton and forward
 * to private native methods, most through the generic command entry c with a numeric command code.
 * The library is loaded once in the static initializer, and a load failure is swallowed there.
 * Creating the instance registers an app listener and pushes a timebase to the native side. Once
 * the app is shut down, getInstance returns null if no instance exists yet, so some helpers check
 * for null and others do not.
 */
package com.mideto.hscope;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.mideto.BiquadSection;
import com.mideto.CascadedBiquadFilter;
import com.mideto.ListenerAdapter;
import com.mideto.PrefsStore;
import com.mideto.TimebaseSelector;

import dalvik.annotation.optimization.FastNative;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class jnia {

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    public static volatile jnia instance = null;

    static {
        try {
            // An UnsatisfiedLinkError is ignored here, so a missing library only shows up later,
            // when a native method is called.
            System.loadLibrary("hscope-a");
        } catch (UnsatisfiedLinkError e) {
        }
    }

    public static int readDrawData(int i, int i2, float[] v, float[] tsArr, float[] d, float[] d2) {
        return getInstance().a_dr(i, i2, v, tsArr, d, d2);
    }

    public static void drawNative(Canvas canvas, Paint v, Paint t) {
        // These setters test the field directly and skip the call when no instance exists, so they
        // never create one.
        if (instance != null) getInstance().a_d(canvas, v, t);
    }

    public static void setSize(float x, float y, float width, float height) {
        if (instance != null) getInstance().a_ssa(x, y, width, height);
    }

    public static void setPosition(int id, float x, float y) {
        if (instance != null) getInstance().a_pfa(id, x, y);
    }

    public static ByteBuffer getBuffer(int id) {
        if (getInstance() == null) {
            return null;
        } else if (id == 20) {
            return (ByteBuffer) getInstance().o(2001, 20, null);
        } else {
            return ((ByteBuffer) getInstance().o(2001, id, null)).order(ByteOrder.nativeOrder());
        }
    }

    public static void setWindow(float left, float top, float right, float bottom) {
        if (instance != null) getInstance().a_swa(left, top, right, bottom);
    }

    public static int getStatus() {
        // After shutdown the status is 0, without calling native code.
        if (App.isShutdown()) return 0;
        return getInstance().c(1590, 0, null, 0, 0, 0);
    }

    public static void setSamples(int type, CascadedBiquadFilter cascadedBiquadFilter) {
        jnia bridge = getInstance();
        // six coefficients per section, packed in a flat array for the native side
        double[] dArr = new double[(cascadedBiquadFilter.sectionCount * 6)];
        for (int i = 0; i < cascadedBiquadFilter.sectionCount; i++) {
            int i2 = i * 6;
            BiquadSection section = cascadedBiquadFilter.sections[i];
            dArr[i2] = section.b0;
            dArr[i2 + 1] = section.b1;
            dArr[i2 + 2] = section.b2;
            dArr[i2 + 3] = section.a0;
            dArr[i2 + 4] = section.a1;
            dArr[i2 + 5] = section.a2;
        }
        // The section count is passed with the array so the native side knows how many groups of
        // six to read. With two sections, dArr holds 12 values and the second b0 sits at index 6.
        bridge.c(13, type, dArr, cascadedBiquadFilter.sectionCount, 0, 0);
    }

    public static void clearTrace(int i) {
        getInstance().c(12, i, null, 0, 0, 0);
    }

    public static void setChannelColor(int i, int i2, float[] fArr) {
        // Skipped entirely after shutdown.
        if (!App.isShutdown()) getInstance().a_cc(i, i2, fArr);
    }

    public static float[] getPosition() {
        if (getInstance() == null) {
            // Without an instance, position and offset both fall back to {0, 0}. Otherwise a_rfa
            // is called with selector 3 and sub-id 0 or 1.
            return new float[]{0.0f, 0.0f};
        }
        return getInstance().a_rfa(3, 0, 0, 0);
    }

    public static float[] getOffset() {
        if (getInstance() == null) {
            return new float[]{0.0f, 0.0f};
        }
        return getInstance().a_rfa(3, 1, 0, 0);
    }

    public static float[] readFloats(int id) {
        return getInstance().a_rfa(2, id, 0, 0);
    }

    public static float[] readFloatsAt(int id, int idx) {
        return getInstance().a_rfa(2, id, idx, 0);
    }

    public static float[] readFloatsType(int type) {
        return getInstance().a_rfa(4, type, 0, 0);
    }

    public static float[] readFloatsRange(int id, int start, int count) {
        return getInstance().a_rfa(5, id, start, count);
    }

    public static float[] readFloatsTimeout(int id) {
        return getInstance().a_rfa(2006, id, 5000, 0);
    }

    public static void writeBytes(byte[] buf, int count) {
        getInstance().c(3, 20, buf, 0, 0, count);
    }

    public static void reset() {
        getInstance().c(5, 0, null, 0, 0, 0);
    }

    public static void setMode(int mode) {
        getInstance().c(11, mode, null, 0, 0, 0);
    }

    public static void setRunning(int running) {
        getInstance().c(4, running, null, 0, 0, 0);
    }

    public static void setSampleRate(double numSamples) {
        // The second argument is bit 1 of setting 1527, shifted down to 0 or 1. A setting of 6,
        // binary 110, gives 1.
        getInstance().a_ssr(numSamples, (((int) MainActivity.getInstance().getSettingValue(1527)) & 2) >> 1);
    }

    public static void setOption(int option) {
        getInstance().c(15, option, null, 0, 0, 0);
    }

    public static void setFlag(int flag) {
        getInstance().c(1592, flag, null, 0, 0, 0);
    }

    public static int queryValue(int kind, int p2) {
        return getInstance().c(10, kind, null, p2, 0, 0);
    }

    /**
     * Calls the static FastNative e directly, without creating the singleton.
     */
    public static void handleEvent(int id) { e(id); }
    // Record length and per-channel byte swap; the native command numbers are inferred.
    public static int getRecordLength() { return getInstance().a_gl(0); }
    public static void swapByteOrder(int ch) { getInstance().c(16, ch, null, 0, 0, 0); }

    private native Object o(int id, int id2, Object obj);

    private native int a_dr(int i, int i2, Object v, Object s, Object c, Object h);

    private native float[] a_rfa(int id, int id2, int id3, int id4);

    private native void a_d(Canvas canvas, Paint v, Paint t);

    private native int a_gl(int id);

    private native int c(int command, int id, Object m, int id4, int id5, int id6);

    private native void a_cc(int i, int i2, Object p);

    private native void a_swa(float left, float top, float right, float bottom);

    private native void a_pfa(int id, float x, float y);

    private native void a_ssa(float x, float y, float width, float height);

    private native void a_ssr(double numSamples, int id);

    public native double a_cd(int kind, int index, int p3, int variant, double x, double y, Object data);

    @FastNative
    public static native void e(int id);

    public jnia() {
        // The listener is registered before any native command is sent.
        App.addListener(new ListenerAdapter(1));
        // step the stored index back while the native call returns 1
        while (true) {
            // Stored aru values of 9 or more restart at index 0.
            int index = PrefsStore.getInt2("aru", 0);
            if (index >= 9) {
                index = 0;
            }
            // The loop ends as soon as the native call for the chosen timebase returns anything
            // other than 1.
            if (c(14, TimebaseSelector.TIMEBASES_MS[index], null, 0, 0, 0) != 1) {
                return;
            }
            // On a result of 1, findTimebase gets the stored aru minus one. The next pass re-reads
            // aru, so it uses whatever value is stored then.
            TimebaseSelector.findTimebase(PrefsStore.getInt2("aru", 0) - 1);
        }
    }

    public static jnia getInstance() {
        // Creation is blocked after shutdown. The second null check inside the lock stops two
        // threads from both constructing an instance.
        if (instance == null && !App.isShutdown()) {
            synchronized (jnia.class) {
                if (instance == null) {
                    instance = new jnia();
                }
            }
        }
        return instance;
    }
}
