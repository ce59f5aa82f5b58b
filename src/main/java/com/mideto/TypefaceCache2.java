/*
 * Process-wide cache of Typefaces loaded from app assets by name, guarded by locking the table so
 * a name is looked up and stored in one step.
 */
package com.mideto;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache2 {
    public static final Hashtable<String, Typeface> typefaces = new Hashtable<>();

    public static Typeface loadTypeface(Context ctx, String sTypefaceName) {
        synchronized(typefaces) {
            if(!typefaces.containsKey(sTypefaceName)) {
                try {
                    Typeface font = Typeface.createFromAsset(ctx.getAssets(), sTypefaceName);
                    typefaces.put(sTypefaceName, font);
                }
                catch (Exception e) {
                    // A failed load returns null and caches nothing, so the next call tries again.
                    return null;
                }
            }
            return typefaces.get(sTypefaceName);
        }
    }
}
