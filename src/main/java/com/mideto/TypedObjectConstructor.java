package com.mideto;

import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

import java.lang.reflect.Type;

/**
 * Builds an instance of targetType; type 0 uses one constructor path, every other value the other.
 */
public final class TypedObjectConstructor implements ObjectConstructor {

    public final int factoryType;
    public final Type targetType;

    public TypedObjectConstructor(int i, Type typedClass) {
        factoryType = i;
        targetType = typedClass;
    }

    @Override
    public final Object construct() {
        int i = factoryType;
        Type type = targetType;
        switch (i) {
            case 0:
                return ConstructorConstructor.m(type);
            default:
                return ConstructorConstructor.f(type);
        }
    }

}
