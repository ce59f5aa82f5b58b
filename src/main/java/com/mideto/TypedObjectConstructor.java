/*
 * Gives Gson a fresh empty enum-keyed set or map for a declared generic type, reading the enum
 * class from its first type argument, and throws JsonIOException when that argument is not a plain
 * class.
 */
package com.mideto;

import com.google.gson.JsonIOException;
import com.google.gson.internal.ObjectConstructor;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumMap;
import java.util.EnumSet;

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
        // Type 0 builds an EnumSet, any other an EnumMap, of the first type argument.
        if (type instanceof ParameterizedType) {
            // For EnumMap<Color, String>, the first argument Color.class becomes the key type.
            Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (elementType instanceof Class) {
                return i == 0 ? EnumSet.noneOf((Class) elementType) : new EnumMap((Class) elementType);
            }
        }
        // A raw type, a wildcard or a type variable as the argument ends here.
        throw new JsonIOException((i == 0 ? "Invalid EnumSet type: " : "Invalid EnumMap type: ") + type);
    }

}
