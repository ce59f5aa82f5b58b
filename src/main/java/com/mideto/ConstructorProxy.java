/*
 * ObjectConstructor for Gson whose construct always throws JsonIOException with typeName as the
 * message, so it never returns an object.
 */
package com.mideto;

import com.google.gson.JsonIOException;
import com.google.gson.internal.ObjectConstructor;

/**
 * Constructor for a type Gson cannot make: every kind throws with the stored message.
 */
public final class ConstructorProxy implements ObjectConstructor {
    public final int kind;
    public final String typeName;

    public ConstructorProxy(String name, int p) {
        kind = p;
        typeName = name;
    }

    @Override
    public final Object construct() {
        // Every case throws the same exception with the same message, so kind does not change the
        // outcome.
        switch (kind) {
            case 0:
                throw new JsonIOException(typeName);
            case 1:
                throw new JsonIOException(typeName);
            case 2:
                throw new JsonIOException(typeName);
            case 3:
                throw new JsonIOException(typeName);
            case 4:
                throw new JsonIOException(typeName);
            default:
                throw new JsonIOException(typeName);
        }
    }
}
