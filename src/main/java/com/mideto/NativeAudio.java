package com.mideto;

public class NativeAudio
{
    static
    {
        System.loadLibrary("baselib");
    }

    public static short current()
    {
        return current();
    }
}
