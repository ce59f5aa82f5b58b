package com.mideto;

public final class ConstantKey {

    @Override
    public final boolean equals(Object obj) {
        // all instances are equal; only the cast is checked
        ((ConstantKey) obj).getClass();
        return true;
    }

    @Override
    public final int hashCode() {
        long zero = Double.doubleToLongBits(0.0);
        long r = Double.doubleToLongBits(0.3);
        // The value is a constant, which matches equals treating all instances alike.
        return (int) (zero ^ zero >>> 32) ^ (int) (r ^ r >>> 32) ^ 8;
    }
}
