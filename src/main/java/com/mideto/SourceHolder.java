/*
 * Immutable holder for one billing source object given at construction.
 */
package com.mideto;

public final class SourceHolder {
    public final HuaweiBilling source;
    public SourceHolder(HuaweiBilling source) {
        this.source = source;
    }
}
