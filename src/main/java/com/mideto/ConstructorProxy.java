package com.mideto;

import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

/**
 * Picks one of several construction paths by kind; any kind above 4 uses the last one.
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
        switch (kind) {
            case 0:
                return ConstructorConstructor.o(typeName);
            case 1:
                return ConstructorConstructor.n(typeName);
            case 2:
                return ConstructorConstructor.k(typeName);
            case 3:
                return ConstructorConstructor.q(typeName);
            case 4:
                return ConstructorConstructor.d(typeName);
            default:
                return ConstructorConstructor.u(typeName);
        }
    }
}
