/*
 * Adapts a Gson InstanceCreator to the ObjectConstructor interface, so the stored creator builds
 * instances of the stored type. construct calls createInstance(type) for every kind value, since
 * both branches are identical.
 */
package com.mideto;

import com.google.gson.InstanceCreator;
import com.google.gson.internal.ObjectConstructor;

import java.lang.reflect.Type;

public final class InstanceConstructor implements ObjectConstructor {
    public final int kind;
    public final Type type;
    public final InstanceCreator creator;

    /**
     * @param kind 选择构造方式
     */
    public InstanceConstructor(InstanceCreator creator, Type type, int kind) {
        this.kind = kind;
        this.creator = creator;
        this.type = type;
    }

    @Override
    public final Object construct() {
        switch (kind) {
            case 0:
                return creator.createInstance(type);
            default:
                return creator.createInstance(type);
        }
    }
}
