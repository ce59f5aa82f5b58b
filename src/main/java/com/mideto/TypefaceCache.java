/*
 * Loads typefaces from assets once per path and hands back the cached copy afterwards. The static
 * table is locked for the whole lookup, so two threads asking for the same new asset do not both
 * load it.
 */
package com.mideto;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache {
    public static final Hashtable cache = new Hashtable();

    public static Typeface getTypeface(Context con, String asset) {
        synchronized (cache) {
            // Hashtable takes no null keys, so a null asset throws NullPointerException here.
            if (!cache.containsKey(asset)) {
                try {
                    //noinspection unchecked
                    cache.put(asset,
                            Typeface.createFromAsset(con.getAssets(), asset));
                } catch (Exception e) {
                    // A failed load is not cached, so the next call for the same asset tries
                    // again.
                    return null;
                }
            }
            return ((Typeface) cache.get(asset));
        }
    }
}
