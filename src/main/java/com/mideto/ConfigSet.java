/*
 * Holds three IntMatrix entries of the same rows by cols size, added in a fixed order, plus a lock
 * object and a volatile version. toString renders the object as pretty-printed JSON through one
 * shared Gson instance.
 */
package com.mideto;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class ConfigSet implements Tagged {

    public final ChannelConfig3 lock;

    public final ArrayList entries;

    public volatile int version;

    public static final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    public ConfigSet(int rows, int cols) {
        lock = new ChannelConfig3();
        entries = new ArrayList();
        entries.add(new IntMatrix(0, 0, rows, cols));
        entries.add(new IntMatrix(1, 0, rows, cols));
        entries.add(new IntMatrix(2, 1, rows, cols));
    }

    @Override
    public final String toString() {
        return gson.toJson(this);
    }
}
