/*
 * Loads the baselib native library at class initialization and exposes current(), a native call
 * returning a short.
 */
package com.mideto;

public class NativeAudio
{
    static
    {
        System.loadLibrary("baselib");
    }

    public static native short current();
}
