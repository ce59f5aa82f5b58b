/*
 * Static wrapper around a single SharedPreferences file named after the package with
 * "_preferences" appended. The file is opened lazily from the MainActivity instance on first use.
 * Typed getters return the caller's default for missing keys, and each put writes synchronously
 * with commit. Objects are stored as Java-serialized bytes in a hex string, and getObject restores
 * them.
 */
package com.mideto;

import android.content.Context;
import android.content.SharedPreferences;

import com.mideto.hscope.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FeatureFlags2 {
	/**
	 * Cached preferences. The volatile field makes the first instance opened visible to all
	 * threads.
	 */
	public static volatile SharedPreferences prefs;
	
	public static boolean getBoolean2(String key, boolean defaultValue) {
		return getPrefs().getBoolean(key, defaultValue);
	}
	public static int getInt2(String key, int defaultValue) {
		return getPrefs().getInt(key, defaultValue);
	}
    public static Object getObject(String key) {
        // Spaces in the stored hex are stripped before decoding. A missing or empty value returns
        // null.
        String dateInHex = getPrefs().getString(key, "");
        if (!dateInHex.isEmpty()) {
            ByteArrayInputStream bis = new ByteArrayInputStream(ByteUtils.hexToBytes(dateInHex.replace(" ", "")));
            ObjectInputStream in = null;
            // Deserialization failures are swallowed, so they return null just like a missing key.
            try {
                in = new ObjectInputStream(bis);
                return in.readObject();
            } catch (ClassNotFoundException | IOException ignored) {
            }
        }
        return null;
    }
    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            // On the first call, MainActivity.getInstance() must supply the context used to open
            // the file.
            Context context = MainActivity.getInstance();
            prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        }
        return prefs;
    }
	
    public static String getString2(String key, String defaultValue) {
		return getPrefs().getString(key, defaultValue);
	}
	public static void putBoolean2(String key, boolean value) {
		getPrefs().edit().putBoolean(key, value).commit();
	}
	/**
	 * Unlike the other setters, this one takes the value before the key.
	 */
	public static void putInt2(int value, String key) {
		getPrefs().edit().putInt(key, value).commit();
	}
    public static void putLong2(String key, long value) {
    	getPrefs().edit().putLong(key, value).commit();
    }
    public static void putObject(Object o, String key) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
        ObjectOutputStream out;
		try {
			// If serialization throws, the stack trace is printed and whatever bytes were already
			// written are still stored.
			out = new ObjectOutputStream(bos);
			out.writeObject(o);
		} catch (IOException e) {
			e.printStackTrace();
		}
        byte[] bytes = bos.toByteArray();
        String object =  ByteUtils.bytesToHex(bytes, bytes.length);
        // commit writes synchronously, and its success result is ignored.
        getPrefs().edit().putString(key, object).commit();
    }
	public static void putString2(String key, String value) {
		getPrefs().edit().putString(key, value).commit();
	}
}
